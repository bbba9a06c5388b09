package dk.velrotor.spacer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "dk.velrotor.spacer";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  public static final String BRANCH = "3.24.01_mhn_custom_generic";
  public static final String VERSION_NAME = "cs_3.24.01.4_mhn_generic_custom_7";
}
