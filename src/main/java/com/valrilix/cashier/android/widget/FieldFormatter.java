/*
 * Turns a pattern string into an ordered list of items that reshape text typed into an Android
 * field: literal runs, digit runs, character-set runs and free runs, each with length bounds.
 * getInstance parses the pattern once. format walks the items in order over an Editable, and each
 * item keeps, deletes or inserts characters from the index the previous item reached. strip
 * formats a copy and then lets the literal items delete their own text, leaving the bare input.
 * getRawInputType chooses a phone or a text keyboard from the kinds of items.
 */
package com.valrilix.cashier.android.widget;

import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;

public class FieldFormatter {
    /**
     * Items in pattern order, set once by the constructor; format, strip and getRawInputType only
     * read the list.
     */
    private final ArrayList<FormattingItem> mFormattingItems;

    public static FieldFormatter getInstance(String formattingPattern) {
        ArrayList<FormattingItem> formattingItems = new ArrayList<>();

        // A null or empty pattern gives a single free item of 0 to 255 characters, so format then
        // only cuts text past 255.
        if (TextUtils.isEmpty(formattingPattern)) {
            formattingItems.add(new WordItem(0, 255));
        } else {
            int start = 0;
            // Each pass consumes either one "<!^...>" expression or the literal text up to the
            // next one; start indexes the whole pattern.
            while (start < formattingPattern.length()) {
                FormattingItem item = null;
                String substring = formattingPattern.substring(start);

                if (substring.startsWith("<!^") && formattingPattern.contains(">")) {
                    // substring now holds the body between "<!^" and the first ">", e.g. "\d{3}"
                    // for "<!^\d{3}>".
                    substring = substring.substring("<!^".length(), substring.indexOf(">"));

                    // Bounds come from the last "{...}" in the body: "{3}" gives min = max = 3,
                    // and "{2,5}" gives min 2 and max 5.
                    String lengths = substring.substring(substring.lastIndexOf("{") + 1, substring.lastIndexOf("}"));
                    int minLen, maxLen;
                    if (!lengths.contains(",")) {
                        minLen = Integer.parseInt(lengths);
                        maxLen = Integer.parseInt(lengths);
                    } else {
                        minLen = Integer.parseInt(lengths.substring(0, lengths.indexOf(",")));
                        maxLen = Integer.parseInt(lengths.substring(lengths.indexOf(",") + 1));
                    }

                    // expression is a separate string, so the advance below still uses the body as
                    // written, e.g. 3 + 5 + 1 = 9 characters for "<!^\d{3}>".
                    String expression = substring.replace("\\\\", "\\");
                    if (expression.startsWith("[") && expression.contains("]")) {
                        // For "[0-9A-F]{1,2}" this yields "0-9A-F"; the braces after "]" are left
                        // out.
                        String rangeText = expression.substring("[".length(), expression.lastIndexOf("]"));
                        item = new RangeItem(rangeText, minLen, maxLen);
                    } else if (expression.startsWith("\\") && expression.charAt(1) == 'd') {
                        item = new DigitItem(minLen, maxLen);
                    } else if (expression.startsWith("\\") && expression.charAt(1) == 'w' || expression.charAt(0) == '.') {
                        item = new WordItem(minLen, maxLen);
                    }

                    // advance by the length of the expression as written in the pattern
                    start += "<!^".length() + substring.length() + ">".length();
                } else {
                    // Literal text runs up to the next "<!^" or the end of the pattern; e.g.
                    // "-<!^\d{4}>" gives the literal "-" and advances start by 1.
                    int indexOfOpenBrace = substring.indexOf("<!^");
                    if (indexOfOpenBrace == -1) {
                        indexOfOpenBrace = substring.length();
                    }

                    item = new StaticItem(substring.substring(0, indexOfOpenBrace));
                    start += indexOfOpenBrace;
                }

                // unknown expressions are skipped
                if (item != null) {
                    formattingItems.add(item);
                }
            }
        }

        return new FieldFormatter(formattingItems);
    }

    private FieldFormatter(ArrayList<FormattingItem> formattingItems) {
        mFormattingItems = formattingItems;
    }

    /**
     * Edits text in place and stops when the text or the items run out, so items past the end of
     * the input are not applied and a literal appears only once input reaches it.
     */
    public void format(Editable text) {
        int start = 0;
        int itemNum = 0;
        while (start < text.length() && itemNum < mFormattingItems.size()) {
            FormattingItem formattingItem = mFormattingItems.get(itemNum);
            int matchedInputLength = formattingItem.format(start, text);
            start += matchedInputLength;
            // A run shorter than its minimum means the input breaks the pattern here, so the rest
            // is cut; when the run merely hit the end of the text, start already equals the length
            // and nothing is deleted.
            if (matchedInputLength < formattingItem.getMinimalLength()) {
                text.delete(start, text.length());
                return;
            }

            itemNum++;
        }

        // Every item was used, so input past the last one is cut; with "<!^\d{3}>-<!^\d{4}>",
        // "123-45678" becomes "123-4567".
        if (itemNum >= mFormattingItems.size()) {
            text.delete(start, text.length());
        }
    }

    public String strip(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        format(ssb);

        int start = 0;
        int itemNum = 0;
        // Second pass over the formatted copy: digit, range and free items measure their runs
        // again, while a fully matching literal deletes itself and returns 0 so the next item
        // starts at the same index; "123-4567" yields "1234567".
        while (start < ssb.length() && itemNum < mFormattingItems.size()) {
            FormattingItem formattingItem = mFormattingItems.get(itemNum);
            int matchedInputLength = formattingItem.strip(start, ssb);
            start += matchedInputLength;
            itemNum++;
        }
        return ssb.toString();
    }

    /**
     * Literal and digit items never clear the flag; only a free item, or a range item holding any
     * non-digit character, does. "<!^\d{3}>-<!^\d{4}>" gives TYPE_CLASS_PHONE.
     */
    public int getRawInputType() {
        boolean digitsOnly = true;

        for (FormattingItem item : mFormattingItems) {
            if (item.getItemType() == ItemType.WORD
                    || (item.getItemType() == ItemType.RANGE && !((RangeItem) item).digitsOnly())) {
                digitsOnly = false;
            }
        }

        if (digitsOnly) {
            return InputType.TYPE_CLASS_PHONE;
        } else {
            return InputType.TYPE_CLASS_TEXT;
        }
    }

    private enum ItemType {
        DIGIT, STATIC, WORD, RANGE;
    }

    /**
     * format and strip may edit the text from start on and return how many characters from start
     * then belong to the item.
     */
    private interface FormattingItem {
        ItemType getItemType();
        int getMinimalLength();
        int getMaximalLength();
        int format(int start, Editable editable);
        int strip(int start, Editable editable);
    }

    private static class DigitItem implements FormattingItem {
        private final int mMinimalLength;
        private final int mMaximalLength;

        public DigitItem(int min, int max) {
            mMinimalLength = min;
            mMaximalLength = max;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.DIGIT;
        }

        @Override
        public int getMaximalLength() {
            return mMaximalLength;
        }

        @Override
        public int getMinimalLength() {
            return mMinimalLength;
        }

        @Override
        public int format(int start, Editable editable) {
            // At most max characters are taken. Below the minimum a non-digit is deleted, and
            // end-- cancels the end++ so the shifted character is read at the same index; at or
            // above the minimum a non-digit ends the run. With min = max = 3, "1a23" becomes "123"
            // and 3 is returned.
            int end = start;
            while (end < editable.length()) {
                int characterNumberOfItem = end - start;
                if (characterNumberOfItem >= getMaximalLength()) {
                    break;
                }

                if ((editable.charAt(end) < '0' || editable.charAt(end) > '9')
                        && characterNumberOfItem < getMinimalLength()) {
                    editable.delete(end, end + 1);
                    end--;
                } else if (getMinimalLength() <= characterNumberOfItem
                        && characterNumberOfItem < getMaximalLength()
                        && (editable.charAt(end) < '0' || editable.charAt(end) > '9')) {
                    break;
                }

                end++;
            }

            return end - start;
        }

        @Override
        public int strip(int start, Editable editable) {
            // On text already formatted, format keeps the digits and returns the same run length.
            return format(start, editable);
        }
    }

    private static class RangeItem implements FormattingItem {
        private final int mMinimalLength;
        private final int mMaximalLength;
        private final ArrayList<Range> mRanges = new ArrayList<>();

        public RangeItem(String rangeLiteral, int minimalLength, int maximalLength) {
            mMinimalLength = minimalLength;
            mMaximalLength = maximalLength;

            // "a-z" becomes one range, a backslash makes the next character literal, and a '-'
            // with nothing after it is literal, so "a-" gives 'a' and '-'.
            for (int i = 0; i < rangeLiteral.length(); i++) {
                char c = rangeLiteral.charAt(i);

                // An escaped character is taken as a literal.
                if (c == '\\' && i + 1 < rangeLiteral.length()) {
                    i++;
                    mRanges.add(new Range(rangeLiteral.charAt(i)));
                    continue;
                }

                if (i < rangeLiteral.length() - 2 && rangeLiteral.charAt(i + 1) == '-') {
                    mRanges.add(new Range(c, rangeLiteral.charAt(i + 2)));
                    i += 2;
                } else {
                    mRanges.add(new Range(c));
                }
            }
        }

        @Override
        public ItemType getItemType() {
            return ItemType.RANGE;
        }

        @Override
        public int getMinimalLength() {
            return mMinimalLength;
        }

        @Override
        public int getMaximalLength() {
            return mMaximalLength;
        }

        public boolean digitsOnly() {
            // True only when each entry's start, and its end when set, lie in '0'..'9'; an empty
            // set also gives true.
            boolean move = true;
            for (Range range : mRanges) {
                move &= '0' <= range.mRangeStart && range.mRangeStart <= '9' &&
                        (range.mRangeEnd == '\0' || '0' <= range.mRangeEnd && range.mRangeEnd <= '9');
            }

            return move;
        }

        @Override
        public int format(int start, Editable editable) {
            // Matching characters advance up to max; below the minimum an unmatched character is
            // deleted and the loop retries the same index, at or above it the run ends.
            int end = start;
            while (end < editable.length() && end - start < getMaximalLength()) {
                boolean move = false;

                for (Range range : mRanges) {
                    if (range.check(end, editable)) {
                        end++;
                        move = true;
                        break;
                    }
                }

                if (!move && end - start < getMinimalLength()) {
                    editable.delete(end, end + 1);
                    continue;
                } else if (!move && getMinimalLength() <= end - start
                        && end - start < getMaximalLength()) {
                    return end - start;
                }
            }

            return end - start;
        }

        @Override
        public int strip(int start, Editable editable) {
            return format(start, editable);
        }

        private static class Range {
            private final char mRangeStart;
            private final char mRangeEnd;

            public Range(char rangeStart, char rangeEnd) {
                mRangeEnd = rangeEnd;
                mRangeStart = rangeStart;
            }

            public Range(char singleElement) {
                mRangeStart = singleElement;
                // '\0' as the end marks a single-character entry, which check compares exactly.
                mRangeEnd = '\0';
            }

            public boolean check(int index, Editable editable) {
                if (mRangeEnd == '\0' && editable.charAt(index) == mRangeStart) {
                    return true;
                } else {
                    if (mRangeStart <= editable.charAt(index) && editable.charAt(index) <= mRangeEnd) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    private static class WordItem implements FormattingItem {
        private final int mMinimalLength;
        private final int mMaximalLength;

        public WordItem(int minimalLength, int maximalLength) {
            mMinimalLength = minimalLength;
            mMaximalLength = maximalLength;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.WORD;
        }

        @Override
        public int getMinimalLength() {
            return mMinimalLength;
        }

        @Override
        public int getMaximalLength() {
            return mMaximalLength;
        }

        @Override
        public int format(int start, Editable editable) {
            // Free text is never edited; the run is what remains, capped at max, e.g. max 255 with
            // 10 characters left returns 10.
            int maximalControlledPart = editable.length() - start;
            return Math.min(getMaximalLength(), maximalControlledPart);
        }

        @Override
        public int strip(int start, Editable editable) {
            return format(start, editable);
        }
    }

    private static class StaticItem implements FormattingItem {
        private final String mStaticText;

        public StaticItem(String staticText) {
            mStaticText = staticText;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.STATIC;
        }

        @Override
        public int getMinimalLength() {
            return mStaticText.length();
        }

        @Override
        public int getMaximalLength() {
            return mStaticText.length();
        }

        @Override
        public int format(int start, Editable editable) {
            // On a mismatch the expected literal character is inserted before the typed one, which
            // shifts right and is read again at the next index, or by the next item; "4" under the
            // literal "-" becomes "-4".
            int end = start;
            // insert static characters missing from the input
            while (end < editable.length()) {
                int characterNumberOfItem = end - start;
                if (characterNumberOfItem >= getMaximalLength()) {
                    break;
                }

                if (editable.charAt(end) != mStaticText.charAt(characterNumberOfItem)) {
                    String fixCharacter = String.valueOf(mStaticText.charAt(characterNumberOfItem));
                    editable.insert(end, fixCharacter);
                }

                end++;
            }

            return end - start;
        }

        @Override
        public int strip(int start, Editable editable) {
            // Looks only at the characters still present, up to the literal's length; they are
            // deleted only if all match the literal, otherwise they are kept and counted as this
            // item's run.
            int maximalControlledPart = Math.min(getMaximalLength(), editable.length() - start);

            boolean delete = true;
            for (int i = start; i < start + maximalControlledPart; i++) {
                delete &= editable.charAt(i) == mStaticText.charAt(i - start);
            }

            if (delete) {
                editable.delete(start, start + maximalControlledPart);
                return 0;
            } else {
                return maximalControlledPart;
            }
        }
    }

}
