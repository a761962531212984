package cz.nordevio.adamviewer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.nordevio.citron";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "citron";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "4.1.6_1";
}
