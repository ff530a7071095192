package com.zalvovik.upperarlington311;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zalvovik.upperarlington311";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3001;
  public static final String VERSION_NAME = "3.0.01";
}
