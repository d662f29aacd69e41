/*
 * Abstract holder for channel login data; the fields are protected so subclasses fill them, and
 * the getters return them as stored, possibly null.
 */
package com.brimemex.onesdk.onesdkcore.param;

import java.util.HashMap;

/**
 * OneSDK 登录的渠道参数：渠道 uid/token 与渠道附加参数（合入 extraJson）
 */
public abstract class BaseLoginParams {
    protected String channelUid;
    protected String channelToken;
    protected HashMap<String, String> extraParams;

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }
}
