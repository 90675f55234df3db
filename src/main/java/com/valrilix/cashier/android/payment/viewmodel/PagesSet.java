/*
 * Drives a multi-page payment flow: page descriptions are sorted by order and shown one at a time
 * as fragments in one container, with a stack whose top is the current page. Navigation runs
 * through the PageNavigationController, where the current page writes its values into the shared
 * Payment and is checked. On success, the next description is picked by that page's strategy,
 * either a fixed ID or list order, skipping pages that report they are passed by and falling back
 * to the summary page. A chosen page loads its controls first; a page with no controls is skipped,
 * otherwise its fragment is swapped in, and going back removes the page's values and pops the
 * stack.
 */
package com.valrilix.cashier.android.payment.viewmodel;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;

import com.valrilix.cashier.android.payment.model.Payment;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.model.pages.PageCheckListener;
import com.valrilix.cashier.android.payment.model.pages.PageDescription;
import com.valrilix.cashier.android.payment.model.pages.PageDescriptionWithID;
import com.valrilix.cashier.android.payment.model.pages.PaymentPage;
import com.valrilix.cashier.android.payment.model.pages.SummaryPageDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PagesSet {
    /**
     * Kept sorted by page order in setPageDescriptions; ORDER navigation walks this list.
     */
    private final ArrayList<PageDescription> mPageDescriptions = new ArrayList<>();
    private final FragmentManager mFragmentManager;
    private final int mTargetView;
    private final Payment mPayment;
    private final Context mContext;
    private final LoaderManager mLoaderManager;
    private HashMap<PageDescription, PaymentPage> mPageFragments = new HashMap<>();
    /**
     * The top is the current page description; it is pushed when a page is shown and popped on
     * back.
     */
    private Stack<PageDescription> mPageDescriptionsStack = new Stack<>();

    private PageNavigationController mPageNavigationController = new PageNavigationController() {
        @Override
        public void nextPage() {
            if (getCurrentPage() != null) {
                // Values go in before the check, so checkPage sees this page's input in the
                // payment, and again after it succeeds.
                getCurrentPage().putValuesToSet(mPayment, null);
                getCurrentPage().checkPage(new PageCheckListener() {
                    @Override
                    public void onPageValidated() {
                        getCurrentPage().putValuesToSet(mPayment, null);
                        PageDescription pageDescription = getNextPageDescription(getCurrentPageDescription());
                        // Plain forward navigation clears any fixed sum that an earlier gotoPage
                        // set on the target.
                        pageDescription.setFixedSum(null);
                        navigateToPage(pageDescription);
                    }
                }, mPayment);
            }
        }

        @Override
        public void gotoPage(final Long pageID, final HashMap<Object, Object> additionalParameters) {
            if (getCurrentPage() != null) {
                getCurrentPage().putValuesToSet(mPayment, additionalParameters);
                getCurrentPage().checkPage(new PageCheckListener() {
                    @Override
                    public void onPageValidated() {
                        getCurrentPage().putValuesToSet(mPayment, additionalParameters);
                        PageDescription pageDescription;
                        // -1 means "go to the following page"
                        if (pageID == -1L) {
                            pageDescription = getNextPageDescription(getCurrentPageDescription());
                        } else {
                            pageDescription = getPageDescriptionWithID(pageID);
                        }

                        if (pageDescription != null)
                            pageDescription.setFixedSum((String) additionalParameters.get("FIXEDSUM"));
                        navigateToPage(pageDescription);
                    }
                }, mPayment);
            }
        }

        @Override
        public void onBackPressed() {
            if (getCurrentPage() != null) {
                // The pop mirrors the push made when this page was shown, and the page's values
                // leave the payment with it.
                getCurrentPage().removeValuesFromSet(mPayment);
                mPageDescriptionsStack.pop();
            }
        }
    };

    private SummaryPageDescription mSummaryPageDescription;

    public PagesSet(FragmentManager fragmentManager, int targetView, long providerID, Context context, LoaderManager loaderManager) {
        mFragmentManager = fragmentManager;
        mTargetView = targetView;
        // One Payment is created for the provider, and every page and the summary share it.
        mPayment = new Payment(providerID);
        mContext = context;
        mLoaderManager = loaderManager;

    }

    public void setPredefinedProviderValues(Map<Object, Object> predefinedValues) {
        mPayment.setConstantVariables(predefinedValues);
    }

    /**
     * A null description is ignored, which covers an unknown page ID. The listener is registered
     * before loadControls, so a result delivered during that call still reaches it.
     */
    private void navigateToPage(PageDescription pageDescription) {
        if (pageDescription != null) {
            final PageDescription finalPageDescription = pageDescription;
            pageDescription.registerOnControlsLoadedListener(new PageDescription.OnControlsLoadedListener() {
                @Override
                public void onControlsLoaded(ArrayList<ControlDescription> controlDescriptions) {
                    // A page without controls is skipped by recursing to its successor, and it is
                    // never pushed on the stack: with pages A, B (empty) and C in order,
                    // navigating to B shows C.
                    if (controlDescriptions.isEmpty()) {
                        finalPageDescription.unregisterOnControlsLoadedListener(this);
                        PageDescription pageDescription = getNextPageDescription(finalPageDescription);
                        navigateToPage(pageDescription);
                    } else {
                        // Unregistered on the first delivery, so a later reload of the controls
                        // does not push the page again.
                        finalPageDescription.unregisterOnControlsLoadedListener(this);
                        PaymentPage page = instantiatePage(finalPageDescription);
                        // The push happens at commit time, and the commit runs asynchronously, so
                        // the stack top can change before the fragment appears.
                        mPageDescriptionsStack.add(finalPageDescription);
                        // The transaction is added to the fragment back stack so back returns to
                        // the previous page; commitAllowingStateLoss lets the swap run even after
                        // the activity state was saved.
                        getFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .addToBackStack(null)
                                .replace(mTargetView, page)
                                .commitAllowingStateLoss();
                    }
                }
            });
            pageDescription.loadControls(mContext, mLoaderManager);
        }
    }

    public PageNavigationController getPageNavigationController() {
        return mPageNavigationController;
    }

    public void setSummaryPageDescription(SummaryPageDescription summaryPage) {
        mSummaryPageDescription = summaryPage;
    }

    public void setPageDescriptions(ArrayList<PageDescription> pages) {
        mPageDescriptions.clear();
        mPageDescriptions.addAll(pages);
        mPageFragments.clear();
        Collections.sort(mPageDescriptions, new PageSorter());
        // showFirstView acts only while the stack is empty, so it shows the first page only before
        // any navigation has happened.
        showFirstView();
    }

    public PageDescription getPageDescriptionWithID(Long pageID) {
        for (int i = 0; i < mPageDescriptions.size(); i++) {
            // Only PageDescriptionWithID entries are matched, and the first one with the ID wins;
            // if it is passed by, its successor is returned instead, and that successor is itself
            // skipped recursively.
            if ((mPageDescriptions.get(i) instanceof PageDescriptionWithID) && ((PageDescriptionWithID)mPageDescriptions.get(i)).getPageID() == pageID.longValue()) {
                PageDescription pageDescription = mPageDescriptions.get(i);
                if (pageDescription.pageIsPassedBy(mContext, mLoaderManager))
                    pageDescription = getNextPageDescription(pageDescription);
                return pageDescription;
            }
        }
        return null;
    }

    public PaymentPage instantiatePage(PageDescription pageDescription) {
        // Each page receives the shared navigation controller and the payment's current values.
        return PaymentPage.newInstance(pageDescription, mPageNavigationController, mPayment.getValues());
    }

    public PageDescription getFirstPageDescription() {
        if (!mPageDescriptions.isEmpty())
            return mPageDescriptions.get(0);
        else
            return null;
    }

    public PageDescription getNextPageDescription(PageDescription activePage) {
        // Reaching the summary happens with no strategy, with an ORDER page that is last or not in
        // the list, or with any other strategy type. For example, with pages ordered 1, 2, 3,
        // ORDER from page 3 finds no i+1 and falls through.
        if (activePage.getNextPageStrategy() != null) {
            switch (activePage.getNextPageStrategy().getNextPageType()) {
                case ID:
                    PageDescription pageDescription = getPageDescriptionWithID(activePage.getNextPageStrategy().getNextPageID());
                    // An unknown ID gives null, which navigateToPage ignores.
                    if (pageDescription != null && pageDescription.pageIsPassedBy(mContext, mLoaderManager))
                        return getNextPageDescription(pageDescription);
                    else
                        return pageDescription;
                case ORDER:
                    for (int i = 0; i < mPageDescriptions.size(); i++) {
                        // Identity comparison, so only the very instance held in the list matches.
                        if (mPageDescriptions.get(i) == activePage) {
                            if (i + 1 < mPageDescriptions.size()) {
                                PageDescription pd = mPageDescriptions.get(i + 1);
                                if (pd.pageIsPassedBy(mContext, mLoaderManager)) {
                                    return getNextPageDescription(pd);
                                } else
                                    return pd;
                            }
                        }
                    }
                    break;
            }
        }
        // The summary is handed the payment each time it is chosen, so it reflects the values
        // collected so far.
        mSummaryPageDescription.setPayment(mPayment);
        return mSummaryPageDescription;
    }

    public PageDescription getCurrentPageDescription() {
        // An empty stack is seeded with the first page, so this works before showFirstView; with
        // no pages it pushes and returns null.
        if (mPageDescriptionsStack.isEmpty()) {
            mPageDescriptionsStack.add(getFirstPageDescription());
        }
        return mPageDescriptionsStack.peek();
    }

    public PaymentPage getCurrentPage() {
        // The current page is whatever fragment occupies the container, which can lag behind the
        // stack top while a transaction is pending.
        return (PaymentPage) getFragmentManager().findFragmentById(mTargetView);
    }

    private FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public void showFirstView() {
        PageDescription pageDescription = getFirstPageDescription();
        if (pageDescription != null && mPageDescriptionsStack.isEmpty()) {
            getFragmentManager().beginTransaction()
                    .replace(mTargetView, instantiatePage(getFirstPageDescription()))
                    .commitAllowingStateLoss();
            mPageDescriptionsStack.add(pageDescription);
        }
    }

    private static class PageSorter implements Comparator<PageDescription> {

        @Override
        public int compare(PageDescription lhs, PageDescription rhs) {
            // Ascending by page order: for orders 3 and 1 the result is 2, so the page with order
            // 1 sorts first.
            return lhs.getPageOrder() - rhs.getPageOrder();
        }
    }

    /**
     * Handed to every page through instantiatePage; pages call it to move forward, jump to an ID,
     * or go back.
     */
    public interface PageNavigationController {
        void nextPage();

        void gotoPage(Long pageID, HashMap<Object, Object> additionalParameters);

        void onBackPressed();
    }
}
