package com.braveria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.braveria";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2023011401;
  public static final String VERSION_NAME = "23.1.14.1";
}
