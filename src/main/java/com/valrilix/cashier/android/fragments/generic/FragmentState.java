/*
 * Three display states of a loader screen, each carrying an optional exception and loading hint
 * set through chained setters. Each constant is a single instance, so a value stays until
 * overwritten.
 */
package com.valrilix.cashier.android.fragments.generic;

public enum FragmentState {
    NORMAL, LOADING, ERROR;

    private Exception mException;
    private CharSequence mLoadingText;

    public FragmentState setException(Exception e) {
        mException = e;
        return this;
    }

    public FragmentState setLoadingHint(CharSequence text) {
        mLoadingText = text;
        return this;
    }

    public Exception getException() {
        return mException;
    }

    public CharSequence getLoadingHint() {
        return mLoadingText;
    }
}
