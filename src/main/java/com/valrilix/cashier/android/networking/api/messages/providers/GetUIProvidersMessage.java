/*
 * Parses one provider element of a getUIProviders XML response from a pull parser and reports its
 * attributes, logos, constant parameters, pages and page controls to a response handler through
 * callbacks. parseMessage acts only when the parser sits on a provider start tag. It first turns
 * the provider's attributes into typed values and calls onProviderFound, then walks forward event
 * by event to the matching provider end tag, going into logos, constParams and pages blocks and,
 * inside each page, its controls. Callbacks fire in document order, and later callbacks are not
 * given the provider id, so that order is what ties them to their provider and page. Every
 * callback passes through a private wrapper that can drop all of them for one provider.
 */
package com.valrilix.cashier.android.networking.api.messages.providers;

import com.valrilix.cashier.android.networking.api.messages.ProvidersMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.providers.GetUIProvidersResponseParameters;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.moneyutils.CurrencyUtils;

/**
 * Binds the message name to the parser below; it reads no request parameters and reports
 * everything through a GetUIProvidersResponseParameters handler.
 */
public class GetUIProvidersMessage extends ProvidersMessage<RequestParameters, GetUIProvidersResponseParameters> {

    public GetUIProvidersMessage(final GetUIProvidersResponseParameters contentHandler) {
        // Passes null as the request parameters, so only the response handler is supplied to the
        // base message.
        super(null, contentHandler);
    }

    @Override
    public String getMessageName() {
        return "getUIProviders";
    }

    @Override
    public void parseMessage(final XmlPullParser parser,
                             GetUIProvidersResponseParameters contentHandler) throws Exception {
        // Returns without moving the parser on any other event, so only a provider start tag
        // starts a parse. Each call handles exactly one provider element and its children.
        if (parser.getEventType() == XmlPullParser.START_TAG && "provider".equals(parser.getName())) {
            // The id attribute is required: Long.parseLong throws NumberFormatException when it is
            // absent or not numeric, and that exception leaves the method through its throws
            // clause.
            Long id = Long.parseLong(parser.getAttributeValue(null, "id"));
            // Optional numeric attribute pattern used throughout: an absent attribute becomes
            // null, while a present but non-numeric value throws NumberFormatException. The
            // attribute is looked up twice, once for the null test and once to parse.
            Integer countryId = parser.getAttributeValue(null, "countryId") == null ? null
                    : Integer.parseInt(parser.getAttributeValue(null, "countryId"));
            String buttonName = parser.getAttributeValue(null, "buttonName");
            String fiscalName = parser.getAttributeValue(null, "fiscalName");
            Long grpId = parser.getAttributeValue(null, "grpId") == null ? null
                    : Long.parseLong(parser.getAttributeValue(null, "grpId"));
            String inn = parser.getAttributeValue(null, "inn");
            // Expects day, month and four-digit year separated by dots. SimpleDateFormat.parse
            // throws ParseException when the text does not fit the pattern. A new formatter is
            // built per provider, so none is shared between threads.
            Date jDocDate = parser.getAttributeValue(null, "jDocDate") == null ? null
                    : new SimpleDateFormat("dd.MM.yyyy").parse(parser.getAttributeValue(null, "jDocDate"));
            String jDocNum = parser.getAttributeValue(null, "jDocNum");
            // True only when jDocNum equals one of the two literal values and the id is not 7406.
            // A null jDocNum never matches, so the flag is then false. If jDocNum matches but the
            // id is 7406, the flag is also false and every callback passes through.
            boolean fillIdParams = ("БАМ-БА-05/2012".equals(jDocNum) || "БАМ-БА-38/2012".equals(jDocNum)) && id != 7406;
            // Wraps the local handler before any callback, so onProviderFound and every nested
            // callback for this provider go through the wrapper. When the flag is true, none of
            // them reaches the handler passed in. The caller's reference is not replaced; only
            // this call's parameter is.
            contentHandler = new GetUIProvidersResponseParametersWrapper(contentHandler, fillIdParams);
            String jName = parser.getAttributeValue(null, "jName");
            // Splits on a literal pipe, which has to be escaped because split takes a regex. For
            // example "a|b" gives ["a", "b"]. String.split drops trailing empty strings, so "a|b|"
            // also gives two elements.
            String[] keywords = parser.getAttributeValue(null, "keywords") == null ? null
                    : parser.getAttributeValue(null, "keywords").split("\\|");
            String sName = parser.getAttributeValue(null, "sName");
            String lName = parser.getAttributeValue(null, "lName");
            // BigDecimal keeps the exact decimal digits of the text, so no binary rounding creeps
            // into money limits. Malformed text throws NumberFormatException.
            BigDecimal maxSum = parser.getAttributeValue(null, "maxSum") == null ? null
                    : new BigDecimal(parser.getAttributeValue(null, "maxSum"));
            BigDecimal minSum = parser.getAttributeValue(null, "minSum") == null ? null
                    : new BigDecimal(parser.getAttributeValue(null, "minSum"));
            String prvPage = parser.getAttributeValue(null, "prvPage");
            String receiptName = parser.getAttributeValue(null, "receiptName");
            String supportPhone = parser.getAttributeValue(null, "supportPhone");
            // curId is parsed as an int numeric currency code and resolved through CurrencyUtils.
            // A non-numeric value throws before the lookup.
            Currency currency = parser.getAttributeValue(null, "curId") == null ? null
                    : CurrencyUtils.getCurrencyForNumericCode(Integer.parseInt(parser.getAttributeValue(null, "curId")));
            String logo = parser.getAttributeValue(null, "logo");
            // The CRC and path strings are passed on as given; only the size attributes are
            // converted to numbers.
            String logoCRC = parser.getAttributeValue(null, "logo_crc");
            Long logoSize = parser.getAttributeValue(null, "logo_size") == null ? null
                    : Long.parseLong(parser.getAttributeValue(null, "logo_size"));
            String charityLogo = parser.getAttributeValue(null, "charity_logo");
            String charityLogoCRC = parser.getAttributeValue(null, "charity_logo_crc");
            Long charityLogoSize = parser.getAttributeValue(null, "charity_logo_size") == null ? null
                    : Long.parseLong(parser.getAttributeValue(null, "charity_logo_size"));
            String smallLogo = parser.getAttributeValue(null, "small_logo");
            String smallLogoCRC = parser.getAttributeValue(null, "small_logo_crc");
            Long smallLogoSize = parser.getAttributeValue(null, "small_logo_size") == null ? null
                    : Long.parseLong(parser.getAttributeValue(null, "small_logo_size"));
            // Defaults to an empty string so the split below never sees null. The raw string is
            // also forwarded unchanged as stringTag.
            String stringTag = parser.getAttributeValue(null, "tag") == null ? "" : parser.getAttributeValue(null, "tag");
            // An empty tag splits into one empty element, which matches no feature, so the list
            // ends up empty. Tokens are not trimmed: "ranges, promo" yields only
            // CELLPHONE_OPERATOR, because " promo" has a leading space.
            String[] tagArray = stringTag.split(",");
            // Holds the features recognised in the comma-separated tag text, in the order they
            // appear. For example "ranges,promo" becomes [CELLPHONE_OPERATOR, PROMO].
            ArrayList<GetUIProvidersResponseParameters.ProviderFeature> tag = new ArrayList<GetUIProvidersResponseParameters.ProviderFeature>();
            for (int i = 0; i < tagArray.length; i++) {
                // Each token is compared against the known names in turn. Unknown tokens are
                // skipped without error, and a token repeated in the text is added once per
                // occurrence.
                if ("ranges".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.CELLPHONE_OPERATOR);
                else if ("visible".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.VISIBLE_IN_REGIONAL_UI);
                else if ("commissions".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.TAKE_TWO_COMMISSIONS);
                else if ("charity".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.CHARITY);
                else if ("promo".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.PROMO);
                else if ("empty".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.EMPTY);
                else if ("hideInTop8".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.HIDE_IN_TOP8);
                else if ("pin_provider".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.PIN_PROVIDER);
                else if ("onlinepay_provider".equals(tagArray[i]))
                    tag.add(GetUIProvidersResponseParameters.ProviderFeature.ONLINE_PAY);
            }

            // Reported before any child element is read, so the handler sees the provider before
            // its logos, params and pages.
            contentHandler.onProviderFound(id, countryId, buttonName, fiscalName, grpId, inn, jDocDate, jDocNum, jName, keywords,
                    sName, lName, maxSum, minSum, prvPage, receiptName, supportPhone, currency, logo, logoCRC, logoSize, charityLogo, charityLogoCRC, charityLogoSize,
                    smallLogo, smallLogoCRC, smallLogoSize, tag, stringTag);

            // Starts on the provider start tag itself, which matches none of the branches, so the
            // first next() at the bottom moves into the children. Child elements with other names
            // are stepped over. The loop stops with the parser on the provider end tag, which is
            // where the method leaves it.
            while (parser.getEventType() != XmlPullParser.END_TAG || !"provider".equals(parser.getName())) {
                // Each block loop below runs until its own end tag and leaves the parser there.
                // The parser.next() at the bottom of this loop then steps past that end tag.
                if (parser.getEventType() == XmlPullParser.START_TAG && "logos".equals(parser.getName())) {
                    while (parser.getEventType() != XmlPullParser.END_TAG || !"logos".equals(parser.getName())) {
                        if (parser.getEventType() == XmlPullParser.START_TAG && "logo".equals(parser.getName())) {
                            String logoTypeText = parser.getAttributeValue(null, "type");
                            // Maps the type attribute to a logo type. An absent or unrecognised
                            // type yields null, which is still passed to the handler rather than
                            // skipped.
                            GetUIProvidersResponseParameters.ProviderLogoType logoType = "standard".equals(logoTypeText) ?
                                    GetUIProvidersResponseParameters.ProviderLogoType.STANDARD : "top8".equals(logoTypeText) ?
                                    GetUIProvidersResponseParameters.ProviderLogoType.TOP8 : "charity".equals(logoTypeText) ?
                                    GetUIProvidersResponseParameters.ProviderLogoType.CHARITY : "index".equals(logoTypeText) ?
                                    GetUIProvidersResponseParameters.ProviderLogoType.INDEX : null;

                            String path = parser.getAttributeValue(null, "path");
                            String crc = parser.getAttributeValue(null, "crc");
                            // Size is required here, unlike the provider's logo_size: an absent or
                            // non-numeric value throws NumberFormatException.
                            Long size = Long.parseLong(parser.getAttributeValue(null, "size"));
                            contentHandler.onProviderLogoFound(path, crc, size, logoType);
                        }
                        // Advances one event per pass. Text and whitespace events fall through to
                        // this call unchanged.
                        parser.next();
                    }
                } else if (parser.getEventType() == XmlPullParser.START_TAG && "constParams".equals(parser.getName())) {
                    // Reports every param element inside constParams. A missing name or value
                    // reaches the handler as null.
                    while (parser.getEventType() != XmlPullParser.END_TAG || !"constParams".equals(parser.getName())) {
                        if (parser.getEventType() == XmlPullParser.START_TAG && "param".equals(parser.getName())) {
                            String varName = parser.getAttributeValue(null, "name");
                            String varValue = parser.getAttributeValue(null, "value");
                            contentHandler.onProviderConstantVariablesFound(varName, varValue);
                        }
                        parser.next();
                    }
                } else if (parser.getEventType() == XmlPullParser.START_TAG && "pages".equals(parser.getName())) {
                    // Within pages, each page start tag is reported first; its controls are then
                    // read before moving to the next page.
                    while (parser.getEventType() != XmlPullParser.END_TAG || !"pages".equals(parser.getName())) {
                        if (parser.getEventType() == XmlPullParser.START_TAG && "page".equals(parser.getName())) {
                            // pageId and orderId are required. Either one missing or non-numeric
                            // throws NumberFormatException and ends the whole parse.
                            Long pageId = Long.parseLong(parser.getAttributeValue(null, "pageId"));
                            Integer orderId = Integer.parseInt(parser.getAttributeValue(null, "orderId"));
                            // The navigation targets nextPage, successPage, failPage and
                            // progressPage are optional and stay null when absent.
                            Long nextPage = parser.getAttributeValue(null, "nextPage") == null ? null
                                    : Long.parseLong(parser.getAttributeValue(null, "nextPage"));
                            Long successPage = parser.getAttributeValue(null, "successPage") == null ? null
                                    : Long.parseLong(parser.getAttributeValue(null, "successPage"));
                            Long failPage = parser.getAttributeValue(null, "failPage") == null ? null
                                    : Long.parseLong(parser.getAttributeValue(null, "failPage"));
                            Long progressPage = parser.getAttributeValue(null, "progressPage") == null ? null
                                    : Long.parseLong(parser.getAttributeValue(null, "progressPage"));
                            // Starts as INPUT, so a missing or unrecognised pageType leaves the
                            // page as an input page. The explicit input_page branch below does not
                            // change the result.
                            GetUIProvidersResponseParameters.ProviderPageType pageType = GetUIProvidersResponseParameters.ProviderPageType.INPUT;
                            if ("input_page".equals(parser.getAttributeValue(null, "pageType")))
                                pageType = GetUIProvidersResponseParameters.ProviderPageType.INPUT;
                            else if ("buttons_page".equals(parser.getAttributeValue(null, "pageType")))
                                pageType = GetUIProvidersResponseParameters.ProviderPageType.BUTTONS;
                            else if ("info_page".equals(parser.getAttributeValue(null, "pageType")))
                                pageType = GetUIProvidersResponseParameters.ProviderPageType.INFO;
                            String pageFile = parser.getAttributeValue(null, "pageFile");
                            String pageTitle = parser.getAttributeValue(null, "title");
                            // True only for the exact text "true"; absent or any other value gives
                            // false.
                            Boolean useOnline = "true".equals(parser.getAttributeValue(null, "useOnline"));
                            // Fires before the page's controls are read, so the control callbacks
                            // that follow belong to this page.
                            contentHandler.onProviderPageFound(pageId, orderId, nextPage, successPage, failPage, progressPage,
                                    pageType, pageFile, pageTitle, useOnline);
                            // Walks to the page's end tag. Only the controls block is handled, and
                            // any other child of a page is stepped over.
                            while (parser.getEventType() != XmlPullParser.END_TAG || !"page".equals(parser.getName())) {
                                if (parser.getEventType() == XmlPullParser.START_TAG && "controls".equals(parser.getName())) {
                                    while (parser.getEventType() != XmlPullParser.END_TAG || !"controls".equals(parser.getName())) {
                                        // Dispatches on the control's type attribute. Types not
                                        // listed below, and a missing type, produce no callback.
                                        if (parser.getEventType() == XmlPullParser.START_TAG && "control".equals(parser.getName())) {
                                            String control = parser.getAttributeValue(null, "type");
                                            if ("keyboard".equals(control)) {
                                                // orderId is optional for keyboards and stays null
                                                // when absent.
                                                Integer controlOrderId = parser.getAttributeValue(null, "orderId") == null ? null
                                                        : Integer.parseInt(parser.getAttributeValue(null, "orderId"));
                                                String layout = parser.getAttributeValue(null, "layout");
                                                // Maps layout codes to keyboard kinds. An absent or
                                                // unrecognised code yields null, which is still
                                                // reported.
                                                GetUIProvidersResponseParameters.KeyboardControlType keyboardControlType =
                                                        "DG".equals(layout) ? GetUIProvidersResponseParameters.KeyboardControlType.DIGITAL :
                                                                "DGT".equals(layout) ? GetUIProvidersResponseParameters.KeyboardControlType.DIGITAL_WITH_TAB :
                                                                        "DGD".equals(layout) ? GetUIProvidersResponseParameters.KeyboardControlType.DIGITAL_WITH_DOT :
                                                                                "AL".equals(layout) ? GetUIProvidersResponseParameters.KeyboardControlType.ENGLISH_LOWERCASE :
                                                                                        "ALR".equals(layout) ? GetUIProvidersResponseParameters.KeyboardControlType.RUSSIAN_LOWERCASE :
                                                                                                "ALC".equals(layout) ? GetUIProvidersResponseParameters.KeyboardControlType.ENGLISH_CAPS :
                                                                                                        "ALCR".equals(layout) ? GetUIProvidersResponseParameters.KeyboardControlType.RUSSIAN_CAPS :
                                                                                                                null;
                                                contentHandler.onKeyboardControlFound(controlOrderId, keyboardControlType);
                                            } else if ("text_input".equals(control)) {
                                                Integer controlOrderId = parser.getAttributeValue(null, "orderId") == null ? null
                                                        : Integer.parseInt(parser.getAttributeValue(null, "orderId"));
                                                String errMess = parser.getAttributeValue(null, "errMess");
                                                String footer = parser.getAttributeValue(null, "footer");
                                                String header = parser.getAttributeValue(null, "header");
                                                String mask = parser.getAttributeValue(null, "mask");
                                                String name = parser.getAttributeValue(null, "name");
                                                // The value is inverted: nobr="true" yields false,
                                                // while an absent or any other value yields true.
                                                Boolean nobr = !"true".equals(parser.getAttributeValue(null, "nobr"));
                                                String regexp = parser.getAttributeValue(null, "regexp");
                                                // Replaces each doubled backslash with a single one
                                                // as a plain text replacement, not a regex. For
                                                // example the attribute text \\d+ becomes \d+.
                                                if (regexp != null)
                                                    regexp = regexp.replace("\\\\", "\\");
                                                Boolean strip = "true".equals(parser.getAttributeValue(null, "strip"));
                                                String dispDesc = parser.getAttributeValue(null, "disp_desc");
                                                String dispType = parser.getAttributeValue(null, "disp_type");
                                                // Built even when disp_type is absent, in which case
                                                // the constructor receives null.
                                                GetUIProvidersResponseParameters.FieldDispType fieldDispType = new GetUIProvidersResponseParameters.FieldDispType(dispType);
                                                String groupId = parser.getAttributeValue(null, "group_id");
                                                String showCond = parser.getAttributeValue(null, "show_cond");
                                                contentHandler.onTextInputControlFound(controlOrderId, errMess, footer, header, mask, name,
                                                        nobr, regexp, strip, dispDesc, fieldDispType, groupId, showCond);
                                            } else if ("disp_input".equals(control)) {
                                                // disp_input reads the same fields as text_input,
                                                // with the same nobr inversion and backslash
                                                // handling. It adds disp_name and visible in place
                                                // of group_id and show_cond.
                                                Integer controlOrderId = parser.getAttributeValue(null, "orderId") == null ? null
                                                        : Integer.parseInt(parser.getAttributeValue(null, "orderId"));
                                                String errMess = parser.getAttributeValue(null, "errMess");
                                                String footer = parser.getAttributeValue(null, "footer");
                                                String header = parser.getAttributeValue(null, "header");
                                                String mask = parser.getAttributeValue(null, "mask");
                                                String name = parser.getAttributeValue(null, "name");
                                                Boolean nobr = !"true".equals(parser.getAttributeValue(null, "nobr"));
                                                String regexp = parser.getAttributeValue(null, "regexp");
                                                if (regexp != null)
                                                    regexp = regexp.replace("\\\\", "\\");
                                                Boolean strip = "true".equals(parser.getAttributeValue(null, "strip"));
                                                String dispDesc = parser.getAttributeValue(null, "disp_desc");
                                                String dispType = parser.getAttributeValue(null, "disp_type");
                                                GetUIProvidersResponseParameters.FieldDispType fieldDispType = new GetUIProvidersResponseParameters.FieldDispType(dispType);
                                                String dispName = parser.getAttributeValue(null, "disp_name");
                                                // Defaults to true; only the exact text "false"
                                                // hides the control.
                                                Boolean visible = !"false".equals(parser.getAttributeValue(null, "visible"));
                                                contentHandler.onAssociativeInputControlFound(controlOrderId, errMess, footer, header, mask, name,
                                                        nobr, regexp, strip, dispDesc, fieldDispType, dispName, visible);
                                            } else if ("button".equals(control)) {
                                                Integer controlOrderId = parser.getAttributeValue(null, "orderId") == null ? null
                                                        : Integer.parseInt(parser.getAttributeValue(null, "orderId"));
                                                String altName = parser.getAttributeValue(null, "altName");
                                                String img = parser.getAttributeValue(null, "img");
                                                Long controlPageId = parser.getAttributeValue(null, "pageId") == null ? null
                                                        : Long.parseLong(parser.getAttributeValue(null, "pageId"));
                                                String dispDesc = parser.getAttributeValue(null, "disp_desc");
                                                String dispType = parser.getAttributeValue(null, "disp_type");
                                                GetUIProvidersResponseParameters.FieldDispType fieldDispType = new GetUIProvidersResponseParameters.FieldDispType(dispType);
                                                Boolean visible = !"false".equals(parser.getAttributeValue(null, "visible"));
                                                // Collects the button's nested param elements. A
                                                // repeated name keeps the last value, and HashMap
                                                // accepts a null name as a key.
                                                Map<String, String> params = new HashMap<String, String>();
                                                // Consumes events up to this control's end tag, so
                                                // the button callback fires only after all its
                                                // params are read. The controls loop's next() then
                                                // steps past that end tag.
                                                while (parser.getEventType() != XmlPullParser.END_TAG || !"control".equals(parser.getName())) {
                                                    if (parser.getEventType() == XmlPullParser.START_TAG && "param".equals(parser.getName())) {
                                                        String paramName = parser.getAttributeValue(null, "name");
                                                        String paramValue = parser.getAttributeValue(null, "value");
                                                        params.put(paramName, paramValue);
                                                    }
                                                    parser.next();
                                                }
                                                // The target pageId of the button stays null when
                                                // absent.
                                                contentHandler.onButtonControlFound(controlOrderId, altName, img, controlPageId,
                                                        dispDesc, fieldDispType, visible, params);
                                            } else if ("disp_button".equals(control)) {
                                                // Same reading as button, plus disp_name and name.
                                                // Its nested params are gathered the same way before
                                                // the callback.
                                                Integer controlOrderId = parser.getAttributeValue(null, "orderId") == null ? null
                                                        : Integer.parseInt(parser.getAttributeValue(null, "orderId"));
                                                String altName = parser.getAttributeValue(null, "altName");
                                                String img = parser.getAttributeValue(null, "img");
                                                Long controlPageId = parser.getAttributeValue(null, "pageId") == null ? null
                                                        : Long.parseLong(parser.getAttributeValue(null, "pageId"));
                                                String dispDesc = parser.getAttributeValue(null, "disp_desc");
                                                String dispType = parser.getAttributeValue(null, "disp_type");
                                                GetUIProvidersResponseParameters.FieldDispType fieldDispType = new GetUIProvidersResponseParameters.FieldDispType(dispType);
                                                Boolean visible = !"false".equals(parser.getAttributeValue(null, "visible"));
                                                String dispName = parser.getAttributeValue(null, "disp_name");
                                                String name = parser.getAttributeValue(null, "name");
                                                Map<String, String> params = new HashMap<String, String>();
                                                while (parser.getEventType() != XmlPullParser.END_TAG || !"control".equals(parser.getName())) {
                                                    if (parser.getEventType() == XmlPullParser.START_TAG && "param".equals(parser.getName())) {
                                                        String paramName = parser.getAttributeValue(null, "name");
                                                        String paramValue = parser.getAttributeValue(null, "value");
                                                        params.put(paramName, paramValue);
                                                    }
                                                    parser.next();
                                                }
                                                contentHandler.onAssociativeButtonControlFound(controlOrderId, altName, img, controlPageId,
                                                        dispDesc, fieldDispType, visible, dispName, name, params);
                                            } else if ("combobox".equals(control)) {
                                                // Unlike the other controls, orderId is required for
                                                // comboboxes: Integer.parseInt throws
                                                // NumberFormatException when it is absent or not
                                                // numeric.
                                                Integer controlOrderId = Integer.parseInt(parser.getAttributeValue(null, "orderId"));
                                                String footer = parser.getAttributeValue(null, "footer");
                                                String header = parser.getAttributeValue(null, "header");
                                                String mask = parser.getAttributeValue(null, "mask");
                                                String name = parser.getAttributeValue(null, "name");
                                                // For comboboxes nobr is not inverted: it is true
                                                // unless the text is exactly "false", so an absent
                                                // attribute gives true.
                                                Boolean nobr = !"false".equals(parser.getAttributeValue(null, "nobr"));
                                                // Passed as read; backslashes are not un-doubled
                                                // here as they are for the input controls.
                                                String regexp = parser.getAttributeValue(null, "regexp");
                                                Boolean strip = "true".equals(parser.getAttributeValue(null, "strip"));
                                                Boolean visible = !"false".equals(parser.getAttributeValue(null, "visible"));
                                                String groupId = parser.getAttributeValue(null, "group_id");
                                                String dispDesc = parser.getAttributeValue(null, "disp_desc");
                                                String dispType = parser.getAttributeValue(null, "disp_type");
                                                // A new FieldDispType is built inline from
                                                // disp_type, which may be null.
                                                contentHandler.onComboboxControlFound(controlOrderId, footer, header, mask, name, nobr, regexp,
                                                        strip, visible, new GetUIProvidersResponseParameters.FieldDispType(dispType), groupId, dispDesc);
                                            } else if ("disp_combobox".equals(control)) {
                                                // disp_combobox mirrors combobox, with the same
                                                // required orderId, and adds disp_name, which is
                                                // passed before regexp in the callback.
                                                Integer controlOrderId = Integer.parseInt(parser.getAttributeValue(null, "orderId"));
                                                String footer = parser.getAttributeValue(null, "footer");
                                                String header = parser.getAttributeValue(null, "header");
                                                String mask = parser.getAttributeValue(null, "mask");
                                                String name = parser.getAttributeValue(null, "name");
                                                Boolean nobr = !"false".equals(parser.getAttributeValue(null, "nobr"));
                                                String regexp = parser.getAttributeValue(null, "regexp");
                                                Boolean strip = "true".equals(parser.getAttributeValue(null, "strip"));
                                                String dispName = parser.getAttributeValue(null, "disp_name");
                                                Boolean visible = !"false".equals(parser.getAttributeValue(null, "visible"));
                                                String groupId = parser.getAttributeValue(null, "group_id");
                                                String dispDesc = parser.getAttributeValue(null, "disp_desc");
                                                String dispType = parser.getAttributeValue(null, "disp_type");
                                                contentHandler.onAssociativeComboboxControlFound(controlOrderId, footer, header, mask, name, nobr, dispName, regexp,
                                                        strip, visible, new GetUIProvidersResponseParameters.FieldDispType(dispType), groupId, dispDesc);
                                            } else if ("disp_label".equals(control)) {
                                                // labels carry nothing to report
                                            }
                                        }
                                        // Advances within controls. Because each control branch
                                        // reads only attributes, a control's children are stepped
                                        // over here, except for buttons, which consume their own
                                        // children.
                                        parser.next();
                                    }
                                }
                                // Advances within the page. After a controls block this steps past
                                // its end tag.
                                parser.next();
                            }
                        }
                        // Advances within pages. After a page this steps past its end tag.
                        parser.next();
                    }
                }
                // Advances within the provider. This is the only step that moves the outer walk
                // forward, including past each block's end tag.
                parser.next();
            }
        }
    }

    @Override
    public boolean isAsyncMessage() {
        // Always returns true for this message.
        return true;
    }

    /**
     * Handler that forwards every callback to another handler unless built with skip set. In that
     * case each callback returns at once, so one flag silences a whole provider. One instance is
     * created per parseMessage call.
     */
    private static class GetUIProvidersResponseParametersWrapper extends GetUIProvidersResponseParameters {


        /**
         * The handler that receives forwarded callbacks; it is the one passed into parseMessage.
         */
        private GetUIProvidersResponseParameters source;
        /**
         * Fixed at construction from the provider's id and jDocNum. It applies to every callback
         * of that provider.
         */
        private boolean skip;

        /**
         * Private, so only parseMessage builds wrappers.
         */
        private GetUIProvidersResponseParametersWrapper(GetUIProvidersResponseParameters source, boolean skip) {
            this.source = source;
            this.skip = skip;
        }

        /**
         * Forwards all provider fields unchanged, including both the parsed feature list and the
         * raw tag string, unless skip is set.
         */
        @Override
        public void onProviderFound(Long id, Integer countryId, String buttonName, String fiscalName, Long grpId, String inn, Date jDocDate, String jDocNum, String jName, String[] keywords, String sName, String lName,
                                    BigDecimal maxSum, BigDecimal minSum, String prvPage, String receiptName, String supportPhone, Currency currency, String logo, String logoCRC, Long logoSize,
                                    String charityLogo, String charityLogoCRC, Long charityLogoSize, String smallLogo, String smallLogoCRC, Long smallLogoSize, ArrayList<ProviderFeature> tag, String stringTag) {
            if (skip)
                return;
            source.onProviderFound(id, countryId, buttonName, fiscalName, grpId, inn, jDocDate, jDocNum, jName, keywords,
                    sName, lName, maxSum, minSum, prvPage, receiptName, supportPhone,
                    currency, logo, logoCRC, logoSize, charityLogo, charityLogoCRC, charityLogoSize, smallLogo, smallLogoCRC, smallLogoSize, tag, stringTag);
        }

        /**
         * Dropped with the provider when skip is set, so a logo never reaches the source handler
         * without its provider.
         */
        @Override
        public void onProviderLogoFound(String path, String crc, Long size, ProviderLogoType logoType) {
            if (skip)
                return;
            source.onProviderLogoFound(path, crc, size, logoType);
        }

        /**
         * Forwards each constant parameter pair unchanged unless skip is set.
         */
        @Override
        public void onProviderConstantVariablesFound(String key, String value) {
            if (skip)
                return;
            source.onProviderConstantVariablesFound(key, value);
        }

        /**
         * Forwards page details unchanged unless skip is set. The controls of that page are gated
         * by the same flag.
         */
        @Override
        public void onProviderPageFound(Long pageId, Integer orderId, Long nextPage, Long successPage, Long failPage, Long progressPage, ProviderPageType pageType, String pageFile, String pageTitle, Boolean useOnline) {
            if (skip)
                return;
            source.onProviderPageFound(pageId, orderId, nextPage, successPage, failPage, progressPage, pageType, pageFile, pageTitle, useOnline);
        }

        /**
         * Forwards the keyboard's orderId and kind, both possibly null, unless skip is set.
         */
        @Override
        public void onKeyboardControlFound(Integer orderId, KeyboardControlType keyboardControlType) {
            if (skip)
                return;
            source.onKeyboardControlFound(orderId, keyboardControlType);
        }

        /**
         * Forwards text input fields unchanged unless skip is set. The backslash adjustment has
         * already been applied by the parser.
         */
        @Override
        public void onTextInputControlFound(Integer orderId, String errMess, String footer, String header, String mask, String name, Boolean nobr, String regexp, Boolean strip, String dispDesc, FieldDispType dispType, String groupId, String showCond) {
            if (skip)
                return;
            source.onTextInputControlFound(orderId, errMess, footer, header, mask, name, nobr, regexp, strip, dispDesc, dispType, groupId, showCond);
        }

        /**
         * Forwards associative input fields unless skip is set; visible and nobr arrive already
         * defaulted.
         */
        @Override
        public void onAssociativeInputControlFound(Integer orderId, String errMess, String footer, String header, String mask, String name, Boolean nobr, String regexp, Boolean strip, String dispDesc, FieldDispType dispType, String dispName, Boolean visible) {
            if (skip)
                return;
            source.onAssociativeInputControlFound(orderId, errMess, footer, header, mask, name, nobr, regexp, strip, dispDesc, dispType, dispName, visible);
        }

        /**
         * Forwards the button and its collected params map unless skip is set.
         */
        @Override
        public void onButtonControlFound(Integer orderId, String altName, String img, Long pageId, String dispDesc, FieldDispType dispType, Boolean visible, Map<String, String> params) {
            if (skip)
                return;
            source.onButtonControlFound(orderId, altName, img, pageId, dispDesc, dispType, visible, params);
        }

        /**
         * Forwards the associative button with its dispName, name and params unless skip is set.
         */
        @Override
        public void onAssociativeButtonControlFound(Integer orderId, String altName, String img, Long pageId, String dispDesc, FieldDispType dispType, Boolean visible, String dispName, String name, Map<String, String> params) {
            if (skip)
                return;
            source.onAssociativeButtonControlFound(orderId, altName, img, pageId, dispDesc, dispType, visible, dispName, name, params);
        }

        /**
         * Forwards combobox fields unless skip is set; the argument order matches what
         * parseMessage supplies.
         */
        @Override
        public void onComboboxControlFound(Integer orderId, String footer, String header, String mask, String name, Boolean nobr, String regexp, Boolean strip, Boolean visible, FieldDispType dispType, String groupId, String dispDesc) {
            if (skip)
                return;
            source.onComboboxControlFound(orderId, footer, header, mask, name, nobr, regexp, strip, visible, dispType, groupId, dispDesc);
        }

        /**
         * Forwards associative combobox fields unless skip is set; dispName sits between nobr and
         * regexp, matching the call in parseMessage.
         */
        @Override
        public void onAssociativeComboboxControlFound(Integer orderId, String footer, String header, String mask, String name, Boolean nobr, String dispName, String regexp, Boolean strip, Boolean visible, FieldDispType dispType, String groupId, String dispDesc) {
            if (skip)
                return;
            source.onAssociativeComboboxControlFound(orderId, footer, header, mask, name, nobr, dispName, regexp, strip, visible, dispType, groupId, dispDesc);
        }

    }

}
