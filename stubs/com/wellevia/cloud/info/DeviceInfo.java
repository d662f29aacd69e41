// Stand-in for the cloud device SDK's DeviceInfo (com.wellevia.cloud.info). That SDK is not here, so
// it has set no platform, device id or OAID: every caller takes its own fallback.
package com.wellevia.cloud.info;

public class DeviceInfo {

    /** 0 means the platform was not set. */
    public static int getPlatformOS() {
        return 0;
    }

    public static String getDid() {
        return null;
    }

    public static String getOaid() {
        return null;
    }
}
