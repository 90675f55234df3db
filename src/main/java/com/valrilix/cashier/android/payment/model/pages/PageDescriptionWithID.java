/*
 * Base for pages identified by a page id. It loads that page's control descriptions for the
 * provider through a ControlsLoader, in one of two ways: asynchronously through a LoaderManager to
 * publish them, or synchronously to decide whether the page has any visible control. The visible
 * count is stored in mChildCount and serves as the skip test.
 */
package com.valrilix.cashier.android.payment.model.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.loaders.ControlsLoader;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;

import java.util.ArrayList;

/**
 * Базовый класс для страниц, которые имеют ID
 */
public abstract class PageDescriptionWithID extends PageDescription implements LoaderManager.LoaderCallbacks<ArrayList<ControlDescription>> {
    private final long mPageID;
    /**
     * Stays 0 until pageIsPassedBy or setChildCount changes it.
     */
    private int mChildCount = 0;

    public PageDescriptionWithID(long pageID, long providerID) {
        super(providerID);
        mPageID = pageID;
    }

    public long getPageID() {
        return mPageID;
    }

    @Override
    public void loadControls(LoaderManager loaderManager) {
        loaderManager.initLoader(R.id.loaderPageControlsDescriptions, null, this);
    }

    @Override
    public Loader<ArrayList<ControlDescription>> onCreateLoader(int id, Bundle args) {
        // Returns null for other ids or when no context provider is set, that is, outside the
        // window opened by loadControls(Context, LoaderManager).
        if (id != R.id.loaderPageControlsDescriptions) return null;
        if (getPageContextProvider() == null) return null;
        return new ControlsLoader(getPageContextProvider().getContextForPage(), getProviderID(), getPageID());
    }


    /**
     * Количество видимых контролов на странице.
     *
     * @return
     */
    public int getChildCount() {
        return mChildCount;
    }

    public void setChildCount(int childCount) {
        mChildCount = childCount;
    }

    @Override
    public boolean pageIsPassedBy(Context context, LoaderManager loaderManager) {
        // Loads the descriptions synchronously on the calling thread, bypassing the loader
        // manager.
        ArrayList<ControlDescription> controlDescriptions = new ControlsLoader(context,
                getProviderID(), getPageID()).loadInBackground();
        // Starts from the total and subtracts each private description. For example, 3
        // descriptions with 2 private leave 1, so the page is shown; an empty list or one with all
        // private descriptions leaves 0, so the page is skipped.
        mChildCount = controlDescriptions.size();
        for (ControlDescription controlDescription : controlDescriptions) {
            if (controlDescription.getDispType().isPrivate()) {
                //Если параметр приватный, то мы скрываем его от пользователя
                mChildCount -= 1;
            }
        }

        return getChildCount() == 0;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ControlDescription>> loader, ArrayList<ControlDescription> data) {
        // Other loader ids are ignored; onControlsLoaded clears the context provider and notifies
        // listeners.
        if (loader.getId() == R.id.loaderPageControlsDescriptions) {
            onControlsLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ControlDescription>> loader) {

    }
}
