/*
 * Groups the callback interfaces a game implements: init, login and logout callbacks go to
 * onesdkInit, pay callbacks to onesdkPay and onesdkPurchase, complete callbacks to the role
 * reports and lifecycle calls, and the exit callback to onesdkOnKeyDown.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

/**
 * 游戏实现的 OneSDK 回调
 */
public interface IOneSDKAPICallback {

    interface IInitCallback {
        void onInitSucceed();

        void onInitFailed(String msg);
    }

    interface ILoginCallback {
        void onLoginSucceed(String userId, String token);

        void onLoginFailed(String msg);

        void onLoginCancelled();
    }

    interface ILogoutCallback {
        void onLogoutSucceed();

        void onLogoutFailed(String msg);
    }

    /**
     * 每个回调都带 OneSDK 订单号，下单前失败时为 ""
     */
    interface IPayCallback {
        void onPaySucceed(String orderId);

        void onPayFailed(String orderId, String msg);

        void onPayCancelled(String orderId);

        void onPayUnkown(String orderId, String msg);
    }

    interface ICompleteCallback {
        void onComplete();
    }

    /**
     * 返回键的退出处理：渠道已展示退出界面，或由游戏展示自己的退出界面
     */
    interface IExitCallback {
        void onChannelHasExitView();

        void onGameHasExitView();
    }
}
