/*
 * Base response holder that keeps an error and reports the end of parsing on the main thread.
 * notifyResponseParseFinished can be called from any thread: it posts an empty message to this
 * Handler, and handleMessage then calls the overridable onResponseParseFinished hook.
 */
package com.valrilix.cashier.android.networking.api.parameters.response;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrilix.cashier.android.networking.LogUtils;

/**
 * Базовый класс параметров ответа.
 */
@SuppressWarnings({"SameParameterValue", "UnusedParameters"})
public class ResponseParameters extends Handler {

    private static final int MESSAGE_PARSED_SUCCESSFULLY = 0;

    private Exception mException;

    /**
     * Конструктор.
     */
    public ResponseParameters() {
        // Binding to the main looper makes handleMessage, and so onResponseParseFinished, run on
        // the UI thread, whichever thread sends the message.
        super(Looper.getMainLooper());
    }

    /**
     * Сохранение ошибки.
     */
    public void setException(Exception exception) {
        mException = exception;

        // Passing null clears the stored error and logs nothing.
        if (mException != null) {
            LogUtils.printStackTrace(mException);
        }
    }

    /**
     * Получение ошибки.
     */
    public Exception getException() {
        return mException;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        if (msg.what == MESSAGE_PARSED_SUCCESSFULLY) {
            onResponseParseFinished();
        }
    }

    /**
     * Уведомление об окончании обработки ответа.
     */
    public void notifyResponseParseFinished() {
        sendEmptyMessage(MESSAGE_PARSED_SUCCESSFULLY);
    }

    /**
     * Событие окончания обработки ответа.
     */
    public void onResponseParseFinished() {

    }

}
