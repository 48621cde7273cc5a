package net.calreto.hanpango;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "net.calreto.hanpango";
  public final static String BUILD_TYPE = "release";
  public final static String VERSION_NAME = "1.386";
  public final static int VERSION_CODE = 111;
}
