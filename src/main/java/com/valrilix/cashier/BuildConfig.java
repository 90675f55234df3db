package com.valrilix.cashier;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valrilix.cashier.ru";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "russia";
  public static final int VERSION_CODE = 154;
  public static final String VERSION_NAME = "1.1.14";
  public static final String[] API_URL_LIST = new String[] {"https://xml1.gateway.example/xmlgate/xml.jsp", "https://xml2.gateway.example/xmlgate/xml.jsp"};
  public static final String UPDATE_URL = "http://update1.gateway.example/";
  public static final String UPDATE_SECURITY_ENDPOINT = "https://update-security1.gateway.example/";
  public static final String UPDATE_SECURITY_HOST = "update-security1.gateway.example";
  public static final Map<Integer, BigDecimal> MAX_SUMS = new HashMap<Integer, BigDecimal>(){{
        put(643, new BigDecimal("14999.99"));
        put(398, new BigDecimal("499999.99"));
    }};

  public static final String SOFTWARE_NAME = BuildConfig.BUILD_TYPE == "beta" ? "QCA-BETA" : "QCA";
}
