package com.fenviza.inrestoc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenviza.chaibubble";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chaibubble";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.0.27";
  public static final String SERVER_URL = "http://203.0.113.10:3000";
  public static final String COUNTRY_CODE = "91";
  public static final String DEFAULT_REST_ID = "5a12d02932f526ae0243c1a2";
  public static final String ENVIRONMENT = "test";
  public static final boolean IS_COST_ESTIMATION_ENABLED = false;
  public static final boolean PICK_DEFAULT_DELIVERY_LOC = true;
  public static final String REST_ID = "5a12d02932f526ae0243c1a2";
  public static final String REST_UNIQUE_ID = "CCPA_";
}
