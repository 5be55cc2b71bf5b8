package com.jallerel.divineapp;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.jallerel.divineapp";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "YOUR_NOTIFICATION_CHANNEL_ID";
    public static final int VERSION_CODE = 56;
    public static final String VERSION_NAME = "1.2.6.1";

}
