/*
 * Fills the current bounds with the given colour, then draws the upper-cased character in white
 * fake-bold text, centred both ways. Text size and position are worked out again on every draw, so
 * the letter follows any change of bounds.
 */
package com.valrilix.cashier.android.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A placeholder icon: the bounds filled with one colour and the upper-case letter centred in
 * white. It has no intrinsic size, so it fills its view.
 */
public class CharacterDrawable extends Drawable {
    private final String mCharacter;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CharacterDrawable(char character, int color) {
        mCharacter = String.valueOf(Character.toUpperCase(character));
        mBackgroundPaint.setColor(color);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, mBackgroundPaint);
        // Text is half the tile height; for example, 96 px bounds give 48 px text.
        mTextPaint.setTextSize(bounds.height() / 2f);
        // Ascent is negative and descent positive, so half their sum is the offset from the
        // baseline to the glyph's middle. For example, ascent -40 and descent 10 put the baseline
        // 15 px below the centre.
        float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mCharacter, bounds.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the same alpha, so the letter fades together with the tile.
        mBackgroundPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBackgroundPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
