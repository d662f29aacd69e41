/*
 * Public entry point of the share SDK, held as a single enum instance. init must run first: it
 * checks its arguments, builds a config file name from a platform prefix, the channel reported by
 * SDKInfoSyncAPI and the app id, loads that file through AppConfigStore, hands the result to
 * ShareLoader and reports through the callback. share checks an action, stores it in the
 * ShareManager singleton and opens OneShareActivity. initBiliShare and isThirdAppInstalled only
 * delegate to BiliShareSdk and AppInstallChecker.
 */
package com.brimemex.oneshare.open;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.oneshare.bili.BiliShareSdk;
import com.brimemex.oneshare.config.AppConfigStore;
import com.brimemex.oneshare.config.ConfigStore;
import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.core.ShareLoader;
import com.brimemex.oneshare.core.ShareManager;
import com.brimemex.oneshare.util.AppInstallChecker;
import com.brimemex.oneshare.util.Logger;
import com.brimemex.oneshare.util.ShareErrorCodes;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

public enum OneShareAPI {
    INSTANCE;

    private static final String TAG = "OneShareAPI";
    /**
     * Filled with the app id by init; for app id "123" it yields "_123_share.config".
     */
    private static final String SUFFIX_CONFIG_NAME = "_%1s_share.config";

    public void init(Context context, String appId, String appKey, IShareInitCallback shareInitCallback) {
        // Logger is initialised before anything else, so even the argument checks below can log.
        Logger.init();
        Logger.log(TAG, "Share SDK version: 1.5.0");

        if (context == null) {
            Logger.log(TAG, "activity is null!");
            throw new NullPointerException("activity is null!");
        }

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.log(TAG, "appId or appKey is null!");
            throw new NullPointerException("appId or appKey is null!");
        }

        ConfigStore appConfigStore = new AppConfigStore(context, appKey);

        String shareConfigName = String.format(SUFFIX_CONFIG_NAME, appId);

        String defaultChannelName = "laohu";

        String channelName;

        try {
            // A missing, empty or throwing channel lookup all fall back to the default, so init
            // never fails at the channel step.
            channelName = SDKInfoSyncAPI.getChannelName();
            if (TextUtils.isEmpty(channelName)) {
                channelName = defaultChannelName;
            }
        } catch (Exception e) {
            channelName = defaultChannelName;
        }

        // The prefix completes the name: with channel "laohu" and app id "123" the file loaded is
        // "Android_laohu_123_share.config".
        shareConfigName = "Android_" + channelName + shareConfigName;

        Logger.log(TAG, "shareConfigName:" + shareConfigName);

        try {
            appConfigStore.load(shareConfigName);
            ShareLoader.init(appConfigStore.getConfig());
            // Success is reported only when a config was loaded; if load returns without error but
            // getConfig is null, neither callback is invoked.
            if (appConfigStore.getConfig() != null) {
                // 初始化成功，使用callback回调初始化结果
                if (shareInitCallback != null) shareInitCallback.onInitSucceed();
            }
        } catch (Exception e) {
            // Any exception from loading or from ShareLoader.init is caught here, so init throws
            // only for the argument checks above.
            e.printStackTrace();
            Logger.log(TAG, "OneShare init error");
            // 初始化失败，使用callback回调初始化结果
            if (shareInitCallback != null) shareInitCallback.onInitFailed("OneShare init error");
        }
    }

    /**
     * bilibili初始化
     */
    public void initBiliShare(String appId, String appKey) {
        BiliShareSdk.init(appId, appKey);
    }



    /**
     * 判断第三方应用是否已安装
     * @param platformId 平台id
     * @param context 上下文
     * @return 安装情况
     */
    public boolean isThirdAppInstalled(int platformId, Context context) {
        return AppInstallChecker.isInstalled(platformId, context);
    }

    public void share(ShareAction action, Context context) {
        if (context == null) {
            Logger.log(TAG, "context is null!");
            throw new NullPointerException("context is null!");
        }
        if (action == null) {
            Logger.log(TAG, "action is null!");
            throw new NullPointerException("action is null!");
        } else {
            // A text share without any text is reported as failed
            if (action.getContentType() == 101 && TextUtils.isEmpty(action.getText())) {
                // Both failure callbacks fire, plain first and then with the error code, and the
                // method returns without starting the activity.
                if (action.getCallBack() != null) {
                    action.getCallBack().onShareFailed(action.getPlatformId(), ShareErrorCodes.TEXT_EMPTY_MSG);
                    action.getCallBack().onShareFailedWithCode(action.getPlatformId(), ShareErrorCodes.TEXT_EMPTY_CODE, ShareErrorCodes.TEXT_EMPTY_MSG);
                }
                return;
            }
            // Logging is wrapped so an exception from the action's toString cannot stop the share.
            try {
                Logger.log(TAG, "action:" + action.toString());
            } catch (Exception e) {
                e.getMessage();
            }
            // The action is stored in the ShareManager singleton first, and only then is the
            // activity started.
            ShareManager.INSTANCE.setShareAction(action);
            OneShareActivity.actionStart(context);
        }
    }
}
