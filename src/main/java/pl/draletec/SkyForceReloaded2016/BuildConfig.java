package pl.draletec.SkyForceReloaded2016;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.draletec.SkyForceReloaded2016";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.99";
  public static final int VERSION_CODE = 300187;
}
