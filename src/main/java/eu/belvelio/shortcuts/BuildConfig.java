package eu.belvelio.shortcuts;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "eu.belvelio.shortcuts.kn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "katonovi";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.02";
  // Fields from product flavor: katonovi
  public static final String HOSTNAME = "http://www.news-portal.example";
  public static final int ICON = R.drawable.ic_launcher_kn;
  public static final String TOPIC = "katonovi";
}
