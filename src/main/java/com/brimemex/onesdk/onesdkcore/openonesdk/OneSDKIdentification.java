/*
 * Immutable channel id, name and version, fixed in the constructor and only readable afterwards.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * 渠道标识
 */
public class OneSDKIdentification {
    private final int channelId;
    private final String channelName;
    private final String channelVersion;

    /**
     * Values are stored as given; null name or version is accepted.
     */
    public OneSDKIdentification(int channelId, String channelName, String channelVersion) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelVersion = channelVersion;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelVersion() {
        return channelVersion;
    }
}
