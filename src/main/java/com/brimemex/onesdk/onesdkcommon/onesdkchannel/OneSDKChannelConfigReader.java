/*
 * Package-private subclass that adds no behavior; ConfigReader reduces the Activity passed in to
 * its application context.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;

/**
 * 本渠道的配置文件读取，格式见 ConfigReader
 */
class OneSDKChannelConfigReader extends ConfigReader {
    OneSDKChannelConfigReader(Activity activity) {
        super(activity);
    }
}
