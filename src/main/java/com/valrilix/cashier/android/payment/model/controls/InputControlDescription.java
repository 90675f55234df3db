/*
 * Describes a text input control: a formatting mask, a regular expression with its failure text,
 * header and footer text, a receipt prefix and a strip flag. All are plain stored values with no
 * checks here; subclasses reuse them and change only the reported type.
 */
package com.valrilix.cashier.android.payment.model.controls;

public class InputControlDescription extends ControlDescription {

    private String mFormattingMask;
    /**
     * Kept as a string and not compiled here, so this class does not catch a malformed pattern.
     */
    private String mRegularExpression;
    private CharSequence mRegularExpressionValidationFailureText;
    private CharSequence mHeaderText;
    private CharSequence mFooterText;
    private String mReceiptPrefix;
    /**
     * Defaults to false, while the other fields start as null.
     */
    private boolean mStrip = false;

    public InputControlDescription(int controlOrder, long providerID) {
        super(controlOrder, providerID);
    }

    public boolean isStrip() {
        return mStrip;
    }

    public void setStrip(boolean strip) {
        this.mStrip = strip;
    }

    public String getRegularExpression() {
        return mRegularExpression;
    }

    public void setRegularExpression(String regularExpression) {
        this.mRegularExpression = regularExpression;
    }

    public CharSequence getRegularExpressionValidationFailureText() {
        return mRegularExpressionValidationFailureText;
    }

    public void setRegularExpressionValidationFailureText(CharSequence regularExpressionValidationFailureText) {
        this.mRegularExpressionValidationFailureText = regularExpressionValidationFailureText;
    }

    public String getFormattingMask() {
        return mFormattingMask;
    }

    public void setFormattingMask(String formattingMask) {
        this.mFormattingMask = formattingMask;
    }

    @Override
    public ControlType getControlType() {
        // The amount and disp input subclasses override this.
        return ControlType.INPUT;
    }

    public CharSequence getHeaderText() {
        return mHeaderText;
    }

    public void setHeaderText(CharSequence headerText) {
        this.mHeaderText = headerText;
    }

    public CharSequence getFooterText() {
        return mFooterText;
    }

    public void setFooterText(CharSequence footerText) {
        this.mFooterText = footerText;
    }

    public String getReceiptPrefix() {
        return mReceiptPrefix;
    }

    public void setReceiptPrefix(String receiptPrefix) {
        mReceiptPrefix = receiptPrefix;
    }
}
