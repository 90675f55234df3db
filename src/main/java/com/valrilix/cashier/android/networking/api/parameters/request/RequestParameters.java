package com.valrilix.cashier.android.networking.api.parameters.request;

/**
 * Базовый класс параметров запроса.
 */
public class RequestParameters {
}
