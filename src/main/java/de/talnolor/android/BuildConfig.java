package de.talnolor.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "de.talnolor.android.hannover";

  public static final String FLAVOR_plattform = "gms";

  public static final String FLAVOR_server = "prod";

  public static final String FLAVOR = "gmsProd";

  public static final String BUILD_TYPE = "release";

  public static final String BUILD_FLAVOR_NAME = "gms-prod";

  public static final String BUILD_JOB_VARIANT = "";

  public static final String HCI_VERSION = "1.35";

  public static final String VERSION_NAME = "4.19.0 (74)";

  public static final int VERSION_CODE = 1000740;

  public static final String TALNOLOR_VERSION_NAME = "4.19.0 (74)";

  public static final String BUILD_GIT_COMMIT = "e16ff97e91c4ff9acc44ef868d5b6942c8ba9a8f";

  public static final String BUILD_YEAR = "2020";

  public static final int UI_TEST_ITERATIONS = 1;

  public static final String BUILD_VERSION_LABEL = "MyHannover";

  public static final String BUILD_VERSION_LABEL_FULL = "MyHannover gms-prod";

  public static final String BUILD_DEVELOP_INFO = "";

  public static final boolean HAS_WEAR = true;
}
