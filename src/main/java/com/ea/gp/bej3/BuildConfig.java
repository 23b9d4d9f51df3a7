package com.ea.gp.bej3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ea.gp.bej3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tablet";
  public static final int VERSION_CODE = 16300;
  public static final String VERSION_NAME = "3.3.2";
}
