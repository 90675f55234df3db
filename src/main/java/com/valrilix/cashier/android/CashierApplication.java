/*
 * Holds the objects shared across the app (configuration, signer, balance, pinning API) that other
 * classes reach by casting the application context, plus an inactivity lock. onCreate starts
 * Crashlytics and the payment listener.
 */
package com.valrilix.cashier.android;

import android.app.Application;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.valrilix.cashier.android.authentication.utils.QiwiSigner;
import com.valrilix.cashier.android.pinning.PinningApi;
import com.valrilix.cashier.android.uservariables.CashierBalance;
import com.valrilix.cashier.android.uservariables.Configuration;

import io.fabric.sdk.android.Fabric;

public class CashierApplication extends Application {

    private static final long LOCK_DELAY = 30 * 1000;

    private long mLockTime;

    public Configuration mConfiguration;
    public QiwiSigner mQiwiSigner;
    public CashierBalance mCashierBalance;
    public PinningApi mPinningApi;

    public final void resetLock() {
        mLockTime = SystemClock.uptimeMillis();
    }

    /**
     * Locked once more than 30 s of uptime has passed since resetLock. For example, reset at
     * 100000 ms is locked at 130001 ms. Before any reset, mLockTime is 0, so it is locked once
     * uptime passes 30 s.
     */
    public final boolean isLocked() {
        return SystemClock.uptimeMillis() - mLockTime > LOCK_DELAY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        OnPaymentSuccessListener.init(this);
    }
}
