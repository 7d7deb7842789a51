package com.galravex.rtc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galravex.rtc";
  public static final String BUILD_TYPE = "release";
  public static final String AGORA_APPID = "YOUR_AGORA_APP_ID";
}
