package com.pelvemex.mba.tsoperator;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.pelvemex.mba.charteredbus";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "chartBusFlavor";
    public static final int VERSION_CODE = 85;
    public static final String VERSION_NAME = "8.5";
}
