/*
 * Base for payment pages. It holds the provider id, display settings (order, title, fixed sum,
 * online check flag, next page strategy) and listeners told when the page's control descriptions
 * are ready. Loading follows a fixed order: loadControls(Context, LoaderManager) stores a context
 * provider, the subclass's loadControls(LoaderManager) starts its work, and the subclass then
 * calls onControlsLoaded, which drops the provider and notifies each listener. Subclasses decide
 * whether the page is skipped and can bind listeners on built controls in setupControls.
 */
package com.valrilix.cashier.android.payment.model.pages;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.payment.model.NextPageStrategy;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.viewmodel.Control;

import java.util.ArrayList;

public abstract class PageDescription {
    private final long mProviderID;
    /**
     * The list allows duplicates: a listener registered twice is notified twice, and unregister
     * removes one occurrence.
     */
    private final ArrayList<OnControlsLoadedListener> mOnControlsLoadedListeners = new ArrayList<>();
    /**
     * Set only between loadControls(Context, LoaderManager) and onControlsLoaded and null
     * otherwise, so loaders must read it within that window.
     */
    private PageContextProvider mPageContextProvider;
    /**
     * Defaults to 0 until setPageOrder is called; subclasses may override getPageOrder and ignore
     * it.
     */
    private int mPageOrder;
    private String mFixedSum;
    private CharSequence mPageTitle;
    private NextPageStrategy mNextPageStrategy;
    /**
     * False unless set.
     */
    private boolean mUseOnlineCheck = false;

    public PageDescription(long providerID) {
        mProviderID = providerID;
    }

    /**
     * Регистрация лисенера
     *
     * @param listener
     */
    public void registerOnControlsLoadedListener(OnControlsLoadedListener listener) {
        mOnControlsLoadedListeners.add(listener);
    }

    /**
     * Дерегистрация лисенера
     *
     * @param listener
     */
    public void unregisterOnControlsLoadedListener(OnControlsLoadedListener listener) {
        mOnControlsLoadedListeners.remove(listener);
    }

    public PageContextProvider getPageContextProvider() {
        return mPageContextProvider;
    }

    public void setPageContextProvider(PageContextProvider pageContextProvider) {
        mPageContextProvider = pageContextProvider;
    }

    public NextPageStrategy getNextPageStrategy() {
        return mNextPageStrategy;
    }

    public void setNextPageStrategy(NextPageStrategy nextPageStrategy) {
        mNextPageStrategy = nextPageStrategy;
    }

    public PaymentPage createPaymentPage() {
        // Returns a new page object on each call.
        return new PaymentPage();
    }

    /**
     * Нужно ли проверять на сервере введённые данные
     *
     * @return
     */
    public boolean isUseOnlineCheck() {
        return mUseOnlineCheck;
    }

    public void setUseOnlineCheck(boolean useOnlineCheck) {
        mUseOnlineCheck = useOnlineCheck;
    }

    public long getProviderID() {
        return mProviderID;
    }

    /**
     * Фиксированная сумма для страницы
     *
     * @return
     */
    public String getFixedSum() {
        return mFixedSum;
    }

    public void setFixedSum(String fixedSum) {
        mFixedSum = fixedSum;
    }

    public void setPageOrder(int pageOrder) {
        mPageOrder = pageOrder;
    }

    public void setPageTitle(CharSequence pageTitle) {
        mPageTitle = pageTitle;
    }

    public CharSequence getPageTitle() {
        return mPageTitle;
    }

    public int getPageOrder() {
        return mPageOrder;
    }

    /**
     * Запуск загрузки айтемов блока
     *
     * @param basePageContext Контекст страницы
     */
    public void loadControls(Context basePageContext, LoaderManager loaderManager) {
        // The provider must be set before subclass loading, because loaders created in
        // onCreateLoader read their context from it.
        setPageContextProvider(new PageContextProviderImpl(basePageContext));
        loadControls(loaderManager);
    }

    /**
     * Сообщение о том, что контролы загружены
     *
     * @param controlDescriptions
     */
    public void onControlsLoaded(ArrayList<ControlDescription> controlDescriptions) {
        setPageContextProvider(null);//Убираем ссылку на контекст, чтобы не протекал
        // Plain iteration over an ArrayList, so a listener that registers or unregisters during
        // this call causes a ConcurrentModificationException.
        for (OnControlsLoadedListener listener : mOnControlsLoadedListeners) {
            listener.onControlsLoaded(controlDescriptions);
        }
    }

    /**
     * Настройка контрола
     *
     * @param view
     */
    public void setupPageNavigationControl(View view) {
        ((Button) view.findViewById(R.id.paymentPageBtNext)).setText(R.string.paymentPageBtNext);
    }

    /**
     * Определяет, стоит ли показывать страницу
     */
    public abstract boolean pageIsPassedBy(Context context, LoaderManager loaderManager);


    /**
     * Starts the subclass's work; it must end in a call to onControlsLoaded for listeners to be
     * told.
     */
    public abstract void loadControls(LoaderManager loaderManager);

    /**
     * Существует, чтобы можно было сделать дефолтную привязку лисенеров
     */
    public void setupControls(ArrayList<Control> controls) {

    }

    /**
     * Receives the finished description list; a page may fire it more than once.
     */
    public static interface OnControlsLoadedListener {
        public void onControlsLoaded(ArrayList<ControlDescription> controlDescriptions);
    }

    /**
     * An indirection that lets the page release its Context reference once loading is done.
     */
    public static interface PageContextProvider {
        public Context getContextForPage();
    }

    private static class PageContextProviderImpl implements PageContextProvider {
        private final Context mContext;

        public PageContextProviderImpl(Context context) {
            mContext = context;
        }

        @Override
        public Context getContextForPage() {
            return mContext;
        }
    }
}
