package com.valrilix.cashier.android;

import android.app.Activity;
import android.app.Application;

import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.payment.model.ReceiptMaker;

public class OnPaymentSuccessListener {

    /**
     * Точка инициализации компонента
     */
    public static void init(Application context) {
    }

    /**
     * Метод, который вызывается после успешного завершения оплаты, после
     * чего происходит переход на Главную страницу
     */
    public void onPaymentSuccess(Activity mContext, ReceiptMaker maker) {
        // Each receipt line is only logged. Finishing the activity then returns to the main
        // screen.
        for (String s : maker.make()) {
            LogUtils.i("CHEQUE", " ** " + s);
        }

        mContext.finish();
    }
}
