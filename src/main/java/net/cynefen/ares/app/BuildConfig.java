package net.cynefen.ares.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sinolab.com.cn.vmail";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sinolab";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.2.6";
  public static final boolean LOG_DEBUG = false;
}
