/*
 * Passes the two given credentials straight to BiliShareApi.init, with no checks or stored state.
 */
package com.brimemex.oneshare.bili;

import com.bilibili.share.BiliShareApi;

/**
 * bilibili share SDK set-up: the client id and secret of the game's bilibili app.
 */
public class BiliShareSdk {

    public static void init(String appId, String appKey) {
        BiliShareApi.init(appId, appKey);
    }
}
