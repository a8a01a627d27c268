package com.app.bookstore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mf.xs.bqg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_5";
  public static final int VERSION_CODE = 150;
  public static final String VERSION_NAME = "1.5";
  public static final boolean LOG_DEBUG = true;
}
