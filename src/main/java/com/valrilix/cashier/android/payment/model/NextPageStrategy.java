/*
 * Wraps a page ID in which 0 means the final page, -1 means the next page in order, and any other
 * value names a target page; getNextPageType decodes it.
 */
package com.valrilix.cashier.android.payment.model;

public class NextPageStrategy {

    private final Long mNextPageID;

    public static NextPageStrategy getFinalPageInstance() {
        return new NextPageStrategy(0l);
    }

    public static NextPageStrategy getByOrderInstance() {
        return new NextPageStrategy(-1l);
    }

    public static NextPageStrategy getByIDInstance(Long nextPageID) {
        return new NextPageStrategy(nextPageID);
    }

    public NextPageStrategy(Long nextPageID) {
        mNextPageID = nextPageID;
    }

    public NextPageType getNextPageType() {
        // The Long is unboxed for both comparisons, so getByIDInstance(0L) also reads as FINAL.
        if (mNextPageID == 0) {
            return NextPageType.FINAL;
        } else if (mNextPageID == -1) {
            return NextPageType.ORDER;
        } else {
            return NextPageType.ID;
        }
    }

    public Long getNextPageID() {
        return mNextPageID;
    }

    public enum NextPageType {

        ID,
        ORDER,
        FINAL
    }
}
