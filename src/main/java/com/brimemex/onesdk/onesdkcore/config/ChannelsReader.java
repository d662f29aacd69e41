/*
 * Looks channels up in a private SparseArray that nothing here ever fills.
 */
package com.brimemex.onesdk.onesdkcore.config;

import android.util.SparseArray;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKChannel;

/**
 * OneSDK 内置渠道（ID 不超过 100）的描述表。本包只接入 yofun 渠道（172），表中没有内置渠道，
 * OneSDKCore2.getChannelInfo 因而使用渠道自身的名称。
 */
public class ChannelsReader {

    private final SparseArray<OneSDKChannel> channels = new SparseArray<>();

    /**
     * SparseArray.get returns null for an absent key, so this returns null for every id.
     */
    public OneSDKChannel getChannel(int channelId) {
        return channels.get(channelId);
    }
}
