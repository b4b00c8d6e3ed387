package com.fenvabex.frozenworld;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenvabex.frozenworld";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_setid";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "1.3.12";
  public static final Long BUILD_TIME = 1794368264077L;
  public static final String APP_SCREEN_ORIENTATION = "landscape";
}
