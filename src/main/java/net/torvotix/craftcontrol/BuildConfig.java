package net.torvotix.craftcontrol;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.torvotix.craftcontrol";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2520;
  public static final String VERSION_NAME = "2.5.2";
}
