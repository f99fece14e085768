package net.melvatia.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.streamproxy.tv";
  public static final String BUILD_TYPE = "sideload";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.0.30";
  public static final String TV_API_BASE_URL = "http://192.168.4.146";
  public static final String TV_STATIC_BASE_URL = "http://192.168.4.146";
}
