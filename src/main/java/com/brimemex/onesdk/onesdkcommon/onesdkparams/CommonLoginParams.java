/*
 * Lets the channel fill the channelUid and channelToken fields inherited from BaseLoginParams;
 * each setter only assigns and accepts null or empty values without checks.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.param.BaseLoginParams;

/**
 * 渠道登录成功后，用渠道 uid/token 登录 OneSDK
 */
public class CommonLoginParams extends BaseLoginParams {

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }
}
