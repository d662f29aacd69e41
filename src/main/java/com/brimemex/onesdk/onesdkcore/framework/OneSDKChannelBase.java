/*
 * A channel subclass supplies its identity, config reader, dev environment and the *Impl hooks.
 * The base adds final helpers that call into the OneSDKCore2 singleton for login, the logout
 * notice, the current order id and the init state. The role-report and lifecycle hooks are
 * overridable no-ops that only signal completion, so a channel overrides just the ones it needs.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKIdentification;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseLoginParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;

/**
 * 渠道实现的基类。OneSDKCore2 按类名加载子类（需有无参构造），初始化、登录、支付、注销经子类的
 * *Impl 方法交给渠道 SDK；渠道登录成功后子类调用 loginOneSDK 完成 OneSDK 登录。
 * 角色上报与生命周期的默认实现只回调 onComplete。
 */
public abstract class OneSDKChannelBase {

    public abstract OneSDKDevConfig initOneSDKDevEnv();

    public abstract void onInitImpl(IChannelInit iChannelInit);

    public abstract void onLoginImpl(IChannelLogin iChannelLogin);

    /**
     * @return 渠道需要的订单参数，null 时使用 DefaultOrderParams
     */
    public abstract BaseOrderParams onPayInit(OneSDKOrderParams orderParams);

    /**
     * @param extraOne OneSDK 下单返回的 extraOne（JSON），可能为 null
     */
    public abstract void onPayImpl(OneSDKOrderParams orderParams, String extraOne, IChannelPay iChannelPay);

    public abstract void onLogoutImpl(IChannelLogout iChannelLogout);

    public abstract int getMainChannelId();

    /**
     * getChannelId, getChannelName and getChannelVersion together feed getChannelIdentification.
     */
    public abstract int getChannelId();

    public abstract String getChannelName();

    public abstract String getChannelVersion();

    public abstract ConfigReader getConfigReader();

    /**
     * Pairs with commonCallFunction, so a caller can check a function name before calling it.
     */
    public abstract boolean commonIsSupportFunction(String function);

    public abstract void commonCallFunction(String function, OneSDKParam oneSDKParam, IOneSDKListener... listeners);

    public abstract boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback exitCallback);

    /**
     * The scheme versions are protected, so only subclasses and this package can read them.
     */
    protected abstract String getLoginSchemeVersion();

    protected abstract String getPaySchemeVersion();

    protected abstract void showFloatViewImpl();

    protected abstract void dismissFloatViewImpl();

    protected abstract void destroyFloatViewImpl();

    /**
     * 网络请求超时（毫秒），RequestSender 限制在 5000-60000 之间
     */
    public int getChannelNetworkTimeout() {
        // 10 * 1000 gives 10000 ms, which is inside the 5000-60000 limit, so the default passes
        // unchanged.
        return 10 * 1000;
    }

    public OneSDKIdentification getChannelIdentification() {
        // A new object is built on each call from the three abstract getters, so it reflects what
        // they return at that moment.
        return new OneSDKIdentification(getChannelId(), getChannelName(), getChannelVersion());
    }

    protected final Activity getActivity() {
        // Reads the game Activity held by OneSDKContext, so this class keeps no Activity field
        // that could go stale.
        return OneSDKContext.getGameActivity();
    }

    /**
     * 用渠道的 uid/token 登录 OneSDK 服务器
     */
    protected final void loginOneSDK(Activity activity, BaseLoginParams loginParams, IOneSDKChannelLogin channelLogin) {
        // Forwards to OneSDKCore2.login; the result arrives on channelLogin, not as a return
        // value.
        OneSDKCore2.getInstance().login(activity, loginParams, channelLogin);
    }

    /**
     * 渠道自行注销（如渠道界面内切换账号）后通知 OneSDK
     */
    protected final void onesdkChannelLogoutSuccess() {
        // Only forwards to OneSDKCore2.finishLogout and takes no callback.
        OneSDKCore2.getInstance().finishLogout();
    }

    protected final String getOneSDKOrderId() {
        // Reads the core's current order info on every call, so it reflects the latest order id
        // set there.
        return OneSDKCore2.getInstance().getOrderInfo().getOrderId();
    }

    protected final boolean onesdkIsHasInit() {
        // Lets channel code check the init state before it uses the helpers above.
        return OneSDKCore2.getInstance().isInitSucceed();
    }

    /**
     * Null-safe, so callers may pass no callback; every default hook below ends here.
     */
    private static void complete(IOneSDKAPICallback.ICompleteCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * The default does nothing but complete; an override that never calls callback.onComplete
     * leaves the caller's callback unfired.
     */
    protected void submitCreateRoleUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    protected void submitEnterServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    protected void submitLevelUpUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    protected void submitExitServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    /**
     * The lifecycle defaults also complete at once; override a hook only when the channel SDK
     * needs that event, and complete the callback when done.
     */
    public void onRelease(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onStart(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onRestart(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onResume(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onPause(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onStop(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    /**
     * Same default: it ignores the permission results and only completes.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    public void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }
}
