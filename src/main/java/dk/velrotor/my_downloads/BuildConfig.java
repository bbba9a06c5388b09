package dk.velrotor.my_downloads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "dk.velrotor.my_downloads";
    public static final String BUILD_TYPE = "release";
    public static final String BRANCH = "3.24.01_mhn_custom_generic";
    public static final String VERSION_NAME = "cs_3.24.01.4_mhn_generic_custom_7";
}
