/*
 * Looks the channel up in two places, in order, and does no caching, so each call reads both
 * again.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * The app channel: the one stored with MuMuApi.setYofunChannel wins, else the manifest meta-data
 * mumu.sdk.app_channel. Null when neither is set.
 */
public class ChannelProvider {

    public static String getChannel(Context context) {
        String channel = context.getSharedPreferences("yofun_sp", 0).getString("yofun_mumu_channel", null);
        // An empty stored value counts as unset, so "" falls through to the meta-data.
        if (TextUtils.isEmpty(channel)) {
            channel = MuMuApiImpl.getMetaData(context, MuMuApiImpl.SUB_CHANNEL);
        }
        return channel;
    }
}
