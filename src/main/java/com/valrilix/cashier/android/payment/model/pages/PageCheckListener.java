package com.valrilix.cashier.android.payment.model.pages;

/**
 * Интерфейс для определения в фабрике оплат, можно ли переходить на следующую страницу
 */
public interface PageCheckListener {
    /**
     * It takes no arguments, so it only signals that the current page passed.
     */
    public void onPageValidated();
}
