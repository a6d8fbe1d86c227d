package jp.obdelor.a12019103.lite;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.obdelor.a12019103.lite";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 640;
  public static final String VERSION_NAME = "6.4.0";
}
