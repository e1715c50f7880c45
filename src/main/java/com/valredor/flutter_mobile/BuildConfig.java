package com.valredor.flutter_mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.castrol.zoom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "castrolZoom";
  public static final int VERSION_CODE = 1105;
  public static final String VERSION_NAME = "6.34.2";
}
