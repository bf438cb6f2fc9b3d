package com.renmeria.smartassistant;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renmeria.smartassistant.aiwin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aiwin";
  public static final int VERSION_CODE = 20180712;
  public static final String VERSION_NAME = "2.1.0.246";
  // Fields from product flavor: aiwin
  public static final String DOMAIN = "http://www.vendor.example/";
}
