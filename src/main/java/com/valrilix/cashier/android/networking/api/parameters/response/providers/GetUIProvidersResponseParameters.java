/*
 * Callback contract for a parsed UI-provider response. For each element found, a parser calls the
 * matching abstract handler: one for the provider itself, and others for its constants, pages,
 * input, button, combobox, keyboard and associative controls, and logos. The nested enums and
 * FieldDispType are the value types these handlers receive. FieldDispType holds four display
 * flags. It can be built from a source string by keyword matching or rebuilt from a bitmask
 * through fromInt, and toInt writes the same flags back into that bitmask.
 */
package com.valrilix.cashier.android.networking.api.parameters.response.providers;

import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Map;

/**
 * Параметры ответа получения UI-провайдеров.
 */
@SuppressWarnings("UnusedParameters")
abstract public class GetUIProvidersResponseParameters extends ResponseParameters {

    /**
     * Провайдер
     */
    abstract public void onProviderFound(Long id,
                                         Integer countryId,
                                         String buttonName,
                                         String fiscalName,
                                         Long grpId,
                                         String inn,
                                         Date jDocDate,
                                         String jDocNum,
                                         String jName,
                                         String[] keywords,
                                         String sName,
                                         String lName,
                                         BigDecimal maxSum,
                                         BigDecimal minSum,
                                         String prvPage,
                                         String receiptName,
                                         String supportPhone,
                                         Currency currency,
                                         String logo,
                                         String logoCRC,
                                         Long logoSize,
                                         String charityLogo,
                                         String charityLogoCRC,
                                         Long charityLogoSize,
                                         String smallLogo,
                                         String smallLogoCRC,
                                         Long smallLogoSize,
                                         ArrayList<ProviderFeature> tag,
                                         String stringTag);

    /**
     * Дополнительные константы провайдера.
     */
    abstract public void onProviderConstantVariablesFound(String constantId, String value);

    /**
     * Страница провайдера.
     */
    abstract public void onProviderPageFound(Long pageId,
                                             Integer orderId,
                                             Long nextPage,
                                             Long successPage,
                                             Long failPage,
                                             Long progressPage,
                                             ProviderPageType pageType,
                                             String pageFile,
                                             String pageTitle,
                                             Boolean useOnline);

    /**
     * Текстовое поле.
     */
    abstract public void onTextInputControlFound(Integer orderId,
                                                 String errMess,
                                                 String footer,
                                                 String header,
                                                 String mask,
                                                 String name,
                                                 Boolean nobr,
                                                 String regexp,
                                                 Boolean strip,
                                                 String dispDesc,
                                                 FieldDispType dispType,
                                                 String groupId,
                                                 String showCond);

    /**
     * Кнопка текстового поля.
     */
    abstract public void onButtonControlFound(Integer orderId,
                                              String altName,
                                              String img,
                                              Long pageId,
                                              String dispDesc,
                                              FieldDispType dispType,
                                              Boolean visible,
                                              Map<String, String> params);

    /**
     * Combo-box текстового поля.
     */
    abstract public void onComboboxControlFound(Integer orderId,
                                                String footer,
                                                String header,
                                                String mask,
                                                String name,
                                                Boolean nobr,
                                                String regexp,
                                                Boolean strip,
                                                Boolean visible,
                                                FieldDispType dispType,
                                                String groupId,
                                                String dispDesc);

    /**
     * Экранная клавиатура.
     */
    abstract public void onKeyboardControlFound(Integer orderId,
                                                KeyboardControlType keyboardControlType);

    /**
     * Контрол карты.
     */
    abstract public void onAssociativeButtonControlFound(Integer orderId,
                                                        String altName,
                                                        String img,
                                                        Long pageId,
                                                        String dispDesc,
                                                        FieldDispType dispType,
                                                        Boolean visible,
                                                        String dispName,
                                                        String name,
                                                        Map<String, String> params);

    /**
     * Текстовое поле карты.
     */
    abstract public void onAssociativeInputControlFound(Integer orderId,
                                                        String errMess,
                                                        String footer,
                                                        String header,
                                                        String mask,
                                                        String name,
                                                        Boolean nobr,
                                                        String regexp,
                                                        Boolean strip,
                                                        String dispDesc,
                                                        FieldDispType dispType,
                                                        String dispName,
                                                        Boolean visible);

    /**
     * Комбобокс карты.
     */
    abstract public void onAssociativeComboboxControlFound(Integer orderId,
                                                           String footer,
                                                           String header,
                                                           String mask,
                                                           String name,
                                                           Boolean nobr,
                                                           String dispName,
                                                           String regexp,
                                                           Boolean strip,
                                                           Boolean visible,
                                                           FieldDispType dispType,
                                                           String groupId,
                                                           String dispDesc);

    /**
     * Логотип.
     */
    abstract public void onProviderLogoFound(String path,
                                             String crc,
                                             Long size,
                                             ProviderLogoType logoType);

    /**
     * Layout of the on-screen keyboard, passed as keyboardControlType to onKeyboardControlFound.
     */
    public static enum KeyboardControlType {
        DIGITAL,
        DIGITAL_WITH_TAB,
        DIGITAL_WITH_DOT,
        ENGLISH_LOWERCASE,
        RUSSIAN_LOWERCASE,
        ENGLISH_CAPS,
        RUSSIAN_CAPS
    }

    /**
     * Kind of provider page, passed as pageType to onProviderPageFound.
     */
    public static enum ProviderPageType {
        INPUT,
        BUTTONS,
        INFO
    }

    /**
     * Типы логотипов провайдера.
     */
    public static enum ProviderLogoType {
        /**
         * Passed as logoType to onProviderLogoFound.
         */
        STANDARD,
        TOP8,
        CHARITY,
        INDEX
    }

    /**
     * Provider traits delivered in the tag list of onProviderFound; because that parameter is a
     * list, one provider can carry several of them at once.
     */
    public static enum ProviderFeature {
        CELLPHONE_OPERATOR,
        VISIBLE_IN_REGIONAL_UI,
        TAKE_TWO_COMMISSIONS,
        CHARITY,
        PROMO,
        EMPTY,
        HIDE_IN_TOP8,
        ONLINE_PAY,
        PIN_PROVIDER
    }

    /**
     * Тип доп поля
     */
    public static class FieldDispType {
        /**
         * Four independent flags, each false by default. A type built from a null string or from
         * the int 0 has all of them unset, and its toInt returns 0.
         */
        private boolean isExtra;
        private boolean isReceipt;
        private boolean isFixedSum;
        private boolean isPrivate;


        /**
         * Конструктор.
         *
         * @param value параметр источника данных для актуальности типа поля.
         */
        public FieldDispType(String value) {
            // A null source means no flags, and the early return leaves every flag false.
            if(value == null)
                return;

            // Each flag is a separate case-sensitive substring test, so order and separators do
            // not matter. For example, "extra,receipt" sets isExtra and isReceipt, and leaves
            // isFixedSum and isPrivate false. A string that contains a keyword inside a longer
            // word still sets that flag.
            isExtra = value.contains("extra");
            isReceipt = value.contains("receipt");
            isFixedSum = value.contains("fixedsum");
            isPrivate = value.contains("private");
        }

        /**
         * Rebuilds the flags from a bitmask in the layout that toInt writes; it is reachable only
         * through fromInt. Bits above 0x8 have no flag and are dropped.
         */
        private FieldDispType(int value) {
            // Example: value 5 is 0x1|0x4, so it sets isExtra and isFixedSum, while isReceipt and
            // isPrivate stay false because 5&0x2 and 5&0x8 are both 0.
            isExtra = (value & 0x1) > 0;
            isReceipt = (value & 0x2) > 0;
            isFixedSum = (value & 0x4) > 0;
            isPrivate = (value & 0x8) > 0;
        }

        /**
         * Проверка на доп поле.
         *
         * @return true, если доп поле.
         */
        public boolean isExtra() {
            return isExtra;
        }

        /**
         * Проверка на чек.
         *
         * @return true, если чек.
         */
        public boolean isReceipt() {
            return isReceipt;
        }

        /**
         * Проверка на фиксированную сумму.
         *
         * @return true, если фиксированная сумма.
         */
        public boolean isFixedSum() {
            return isFixedSum;
        }

        /**
         * Проверка на приватное(закрытое) поле.
         *
         * @return true, если приватно.
         */
        public boolean isPrivate() {
            return isPrivate;
        }

        /**
         * Преобразование в битовую маску.
         *
         * @return битовая маска признаков поля.
         */
        public int toInt() {
            // Bit layout: extra is 0x1, receipt 0x2, fixedsum 0x4 and private 0x8. This must match
            // the private int constructor so that fromInt(toInt()) gives back the same flags.
            // Example: a type built from "receipt private" yields 0x2|0x8 = 10, and fromInt(10)
            // restores isReceipt and isPrivate.
            return ((isExtra ? 0x1 : 0) | (isReceipt ? 0x2 : 0) |
                    (isFixedSum ? 0x4 : 0) | (isPrivate ? 0x8 : 0));
        }
        /**
         * Public entry to the int constructor and the inverse of toInt for values 0 to 15. Higher
         * bits are lost, so fromInt(16) has no flags set.
         */
        public static FieldDispType fromInt(int f) {
            return new FieldDispType(f);
        }
    }

}
