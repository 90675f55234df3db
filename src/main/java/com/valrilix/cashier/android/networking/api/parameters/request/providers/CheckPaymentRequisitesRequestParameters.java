package com.valrilix.cashier.android.networking.api.parameters.request.providers;

import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;

import java.util.Date;
import java.util.Map;

import ru.mw.moneyutils.Money;

/**
 * Параметры запроса на проверку реквизитов.
 */
abstract public class CheckPaymentRequisitesRequestParameters extends RequestParameters {

    /**
     * ИД провайдера.
     */
    abstract public long getProviderID();

    /**
     * Сумма к зачислению.
     */
    abstract public Money getFromAmount();

    /**
     * Сумма списания.
     */
    abstract public Money getToAmount();

    /**
     * Собственный номер транзакции.
     */
    abstract public long getPaymentID();

    /**
     * Идентификационный номер плательщика услуги во внешней системе
     * (лицевой счет для коммунальных услуг, телефонный номер для услуг связи, id игрока для игровых сайтов итд).
     */
    abstract public String getAccountValue();

    /**
     * Номер транзакции в чеке.
     */
    abstract public Long getReceiptID();

    /**
     * Дата транзакции в чеке.
     */
    abstract public Date getReceiptDate();

    /**
     * Дополнительные поля к платежу.
     */
    abstract public Map<String,String> getExtraFields();

    /**
     * Дополнительный комментарий к транзакции при создании платежа.
     * (то есть значение этого поля будет сохранено для платежа, но не для всей транзакции,
     *  например для комиссирующих провайдеров).
     */
    abstract public String getPaymentComment();

}
