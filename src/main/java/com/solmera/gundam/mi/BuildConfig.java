package com.solmera.gundam.mi;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.solmera.gundam.mi";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 840;
    public static final String VERSION_NAME = "9.4.0";
}
