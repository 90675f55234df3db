package com.valrilix.cashier.android.payment.model.pages;

import com.valrilix.cashier.android.payment.viewmodel.Control;

/**
 * The control passed in is the one the action came from, not the one to move to.
 */
public interface NextControlHandler {
    /**
     * Обработчик нажатия на "следующий" экшн на клавиатуре
     *
     * @param control контрол, от имени которого вызван переход
     */
    void onNextControlRequested(Control control);
}
