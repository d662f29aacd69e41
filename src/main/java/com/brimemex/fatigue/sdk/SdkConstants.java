package com.brimemex.fatigue.sdk;

/**
 * VERSION holds the same value as the sdkVersion literal that RedeemRequestSender sends. The two
 * are not linked in code.
 */
public final class SdkConstants {

    /**
     * enable debug mode.
     */
    public static final boolean DEBUG = false;

    /**
     * build type.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * sdk version.
     */
    public static final String VERSION = "6.3.0";

    /**
     * sdk package name.
     */
    public static final String PACKAGE_NAME = "com.brimemex.fatigue.sdk";

}
