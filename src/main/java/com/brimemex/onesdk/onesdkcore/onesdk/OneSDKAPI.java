/*
 * Thin facade the game calls for everything OneSDK does. Each method fetches the OneSDKCore2
 * singleton on every call and forwards to it, or to the channel object it returns from getChannel,
 * passing the game's callback along unchanged. Only a few calls do more: onesdkInit and
 * onesdkOnCreate first record the activity in OneSDKContext, onesdkOnRestart notifies the core
 * before the channel, and onesdkOnDestroy removes the float view before the channel's onDestroy.
 * Nothing is cached here, so every query reflects the core's state at the moment of the call.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKChannel;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKChannelUserInfo;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKPurchaseInfo;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.Param;

import java.util.HashMap;

/**
 * OneSDK 基础接口：初始化、登录、支付、注销、角色上报、Activity 生命周期与信息查询，
 * 均转给 OneSDKCore2 或当前渠道
 */
public final class OneSDKAPI {

    /**
     * Package-private, so games outside this package get the instance from
     * OneSDKManagerAPI.INSTANCE.
     */
    OneSDKAPI() {
    }

    /**
     * Looked up on each call instead of kept in a field, so this facade holds no state of its own.
     */
    private static OneSDKCore2 core() {
        return OneSDKCore2.getInstance();
    }

    /**
     * 须在游戏 Activity 的 onCreate 之后调用，结果通过 initCallback 返回
     */
    public void onesdkInit(Activity activity, int appId, String appKey,
                           IOneSDKAPICallback.IInitCallback initCallback,
                           IOneSDKAPICallback.ILoginCallback loginCallback,
                           IOneSDKAPICallback.ILogoutCallback logoutCallback) {
        // Stored before core init, so code that reads OneSDKContext.getGameActivity during init
        // finds this activity and not an older or null one.
        OneSDKContext.setGameActivity(activity);
        core().init(appId, appKey, initCallback, loginCallback, logoutCallback);
    }

    public void onesdkLogin() {
        core().loginAsync();
    }

    public void onesdkLogout() {
        core().logoutAsync();
    }

    public void onesdkPay(OneSDKOrderParams orderParams, IOneSDKAPICallback.IPayCallback payCallback) {
        // Takes the full order parameters; onesdkPurchase below takes the reduced
        // OneSDKPurchaseInfo and reports through the same IPayCallback type.
        core().pay(orderParams, payCallback);
    }

    public void onesdkPurchase(OneSDKPurchaseInfo purchaseInfo, IOneSDKAPICallback.IPayCallback payCallback) {
        core().purchase(purchaseInfo, payCallback);
    }

    public void onesdkSubmitCreateRole(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        // The four submit calls differ only in which core report they trigger; each passes the
        // role data and callback through unchanged.
        core().submitCreateRole(userInfo, callback);
    }

    public void onesdkSubmitEnterServer(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        core().submitEnterServer(userInfo, callback);
    }

    public void onesdkSubmitLevelUp(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        core().submitLevelUp(userInfo, callback);
    }

    public void onesdkSubmitExitServer(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        core().submitExitServer(userInfo, callback);
    }

    /**
     * 上传渠道用户信息（实名等），与上次上传成功的内容相同时不再上传
     */
    public void onesdkShowAccountCenter(OneSDKChannelUserInfo channelUserInfo) {
        core().showAccountCenter(channelUserInfo);
    }

    public void onesdkSetLoginCallback(IOneSDKAPICallback.ILoginCallback loginCallback) {
        core().setLoginCallback(loginCallback);
    }

    public void onesdkSetLogoutCallback(IOneSDKAPICallback.ILogoutCallback logoutCallback) {
        core().setLogoutCallback(logoutCallback);
    }

    // 生命周期，与游戏 Activity 的一一对应

    public void onesdkOnCreate(Activity activity, Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        // Set again here because a recreated Activity is a new instance, so later readers of
        // OneSDKContext get the current one instead of the destroyed one.
        OneSDKContext.setGameActivity(activity);
        core().getChannel().onCreate(savedInstanceState, callback);
    }

    public void onesdkOnStart(IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onStart(callback);
    }

    public void onesdkOnRestart(IOneSDKAPICallback.ICompleteCallback callback) {
        // The core handles the restart first, then the channel gets its own onRestart with the
        // game's callback.
        core().onRestart();
        core().getChannel().onRestart(callback);
    }

    public void onesdkOnResume(IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onResume(callback);
    }

    public void onesdkOnPause(IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onPause(callback);
    }

    public void onesdkOnStop(IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onStop(callback);
    }

    public void onesdkOnSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onSaveInstanceState(outState, callback);
    }

    public void onesdkOnRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onRestoreInstanceState(savedInstanceState, callback);
    }

    public void onesdkOnDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        // The float view is destroyed before the channel's onDestroy, so the channel is torn down
        // last.
        core().destroyFloatView();
        core().getChannel().onDestroy(callback);
    }

    public void onesdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                 IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
    }

    public void onesdkOnNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onNewIntent(intent, callback);
    }

    public void onesdkOnActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onActivityResult(requestCode, resultCode, data, callback);
    }

    public void onesdkOnConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onConfigurationChanged(newConfig, callback);
    }

    /**
     * 返回键交给渠道：渠道有退出界面时回调 onChannelHasExitView，否则 onGameHasExitView
     */
    public boolean onesdkOnKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallback) {
        // The channel's boolean goes back unchanged, so the game can return it from its own
        // onKeyDown.
        return core().getChannel().onKeyDown(keyCode, event, exitCallback);
    }

    public void onesdkRelease(IOneSDKAPICallback.ICompleteCallback callback) {
        core().getChannel().onRelease(callback);
    }

    // 信息查询

    public int onesdkGetAppId() {
        // These getters read the core's values at call time; nothing is stored in this class.
        return core().getAppId();
    }

    public String onesdkGetAppKey() {
        return core().getAppKey();
    }

    public int onesdkGetChannelId() {
        return core().getChannelId();
    }

    public String onesdkGetChannelName() {
        return core().getChannelName();
    }

    public String onesdkGetChannelVersion() {
        return core().getChannelVersion();
    }

    public int onesdkGetSubchannelId() {
        // Named sub-channel here but read from the core's getSdkChannelId.
        return core().getSdkChannelId();
    }

    public int onesdkGetMainChannelId() {
        return core().getMainChannelId();
    }

    public OneSDKChannel onesdkGetChannelInfo() {
        return core().getChannelInfo();
    }

    public OneSDKIdentification onesdkGetChannelIdentification() {
        return core().getChannelIdentification();
    }

    public String onesdkGetChannelKey() {
        return core().getChannelKey();
    }

    public String onesdkGetChannelDeviceKey() {
        return core().getChannelDeviceKey();
    }

    public String onesdkGetLoginSchemeVersion() {
        return core().getLoginSchemeVersion();
    }

    public String onesdkGetPaySchemeVersion() {
        return core().getPaySchemeVersion();
    }

    public String onesdkGetAppUUID() {
        return core().getAppUUID();
    }

    public String onesdkGetUserId() {
        return core().getUserId();
    }

    public String onesdkGetToken() {
        return core().getToken();
    }

    public String onesdkGetIp() {
        return core().getIp();
    }

    public boolean onesdkIsNewUser() {
        return core().isNewUser();
    }

    public long onesdkGetPrevLoginTime() {
        // Read from the core's getPrevLoginTime2.
        return core().getPrevLoginTime2();
    }

    public int onesdkGetPlatformType() {
        return core().getPlatformType();
    }

    public int onesdkGetVersionCode() {
        return core().getVersionCode();
    }

    public HashMap<String, Param> onesdkGetInitConfig() {
        return core().getInitConfig();
    }

    public HashMap<String, Param> onesdkGetLoginConfig() {
        return core().getLoginConfig();
    }

    public HashMap<String, Param> onesdkGetPayConfig() {
        return core().getPayConfig();
    }

    public boolean onesdkIsInitSucceed() {
        return core().isInitSucceed();
    }

    public boolean onesdkIsLoggedIn() {
        return core().isLoggedIn();
    }

    public boolean onesdkIsDebug() {
        return core().isDebug();
    }

    public void onesdkSetDebug(boolean debug) {
        // Forwards the flag to the core; onesdkIsDebug reads it back from there.
        core().setDebug(debug);
    }
}
