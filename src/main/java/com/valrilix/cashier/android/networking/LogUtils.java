/*
 * Routes log calls to android.util.Log for the error level only. Every verbose, debug, info and
 * warning method, and printStackTrace, drops its input, and the non-void ones return 0.
 */
package com.valrilix.cashier.android.networking;

import android.util.Log;

/**
 * Logging helper. Only error messages reach Log; the other levels do nothing.
 */
public final class LogUtils {

    public static int v(String tag, String message)  {
        return 0;
    }
    public static int v(String tag, String message, Throwable t) {
        return 0;
    }
    public static int d(String tag, String message) {
        return 0;
    }
    public static int d(String tag, String message, Throwable t) {
        return 0;
    }
    public static int i(String tag, String message) {
        return 0;
    }
    public static int i(String tag, String message, Throwable t) {
        return 0;
    }
    /**
     * These two error methods are the only calls here that produce output, so messages meant to be
     * visible must use e.
     */
    public static int e(String tag, String message) {
        return  Log.e(tag, message);
    }
    public static int e(String tag, String message, Throwable t) {
        return Log.e(tag, message, t);
    }
    public static int w(String tag, String message) {
        return 0;
    }
    public static int w(String tag, String message, Throwable t) {
        return 0;
    }
    public static int w(String tag, Throwable t) {
        return 0;
    }
    public static void printStackTrace(Throwable t){

    }
}
