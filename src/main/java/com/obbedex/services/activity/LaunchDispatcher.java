/*
 * Opens the LaunchActivity component and, once it runs, shows the dialog screen that the launch
 * asks for. Static launchers build an explicit Intent carrying an integer launch_type plus payload
 * extras, then start it with no transition animation. handleIntent reads launch_type and calls one
 * private show or handle method, which sizes the dialog window and swaps in a fragment through the
 * inherited replaceFragment. Login fragments reach this dispatcher's private state and its two
 * handlers through the LoginCallback from getLoginCallback. onCreate binds ResourceIds, which
 * every resource lookup here depends on, and onDestroy drops pending main-thread work.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obbedex.services.core.ActivityStoreModel;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.ChangePhoneFragment;
import com.obbedex.services.external.hex.FeedbackFragment;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MessageFragment;
import com.obbedex.services.external.hex.ModifyPasswordFragment;
import com.obbedex.services.external.hex.PasswordFragment;
import com.obbedex.services.external.hex.PayPageFragment;
import com.obbedex.services.external.hex.PayResult;
import com.obbedex.services.external.hex.PaymentSession;
import com.obbedex.services.external.hex.QuitFragment;
import com.obbedex.services.external.hex.ScreenScale;
import com.obbedex.services.external.hex.ShareLoginFragment;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.SmsLoginFragment;
import com.obbedex.services.external.hex.TokenValidator;
import com.obbedex.services.external.hex.UserCenterFragment;
import com.obbedex.services.external.hex.UserCenterMenuFragment;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.WebLinkFragment;
import com.obbedex.services.login.LoginCallback;
import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.login.PrivacyDialogFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.view.FloatingWindowManager;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.webview.WebViewHandler;

import java.util.HashMap;

/**
 * Delegate for one LaunchActivity; each instance method takes the host Activity as a parameter and
 * drives the inherited dialog helpers (setDialogSize, replaceFragment, setResultCode,
 * addPendingTask).
 */
public class LaunchDispatcher extends BaseActivity {
    /**
     * Bound to the main looper, so anything posted through the login callback's getMainHandler
     * runs on the UI thread whatever thread posts it; onDestroy clears it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Adapter that lets login fragments read and write this dispatcher's private fields without a
     * reference to the dispatcher itself; each getter reads the live field, so changes made by one
     * fragment are seen by the next.
     */
    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void setState(int newState) {
            LaunchDispatcher.this.state = newState;
        }

        @Override
        public void onCancel(Activity activity) {
            if (activity != null) {
                try {
                    LaunchDispatcher.this.cancelLogin(activity.getString(ResourceIds.getResourceId("string", "mumu_sdk_login_cancel")), activity);
                    activity.finish();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }

        @Override
        public void setCancelled(boolean cancelled) {
            LaunchDispatcher.this.cancelFlag = cancelled;
        }

        @Override
        public boolean isCancelled() {
            return LaunchDispatcher.this.cancelFlag;
        }

        @Override
        public Handler getIOHandler() {
            // storeModel is read when this is called, not when the callback is built, so declaring
            // storeModel after this field is harmless.
            return LaunchDispatcher.this.storeModel.getIOHandler();
        }

        @Override
        public int getState() {
            return LaunchDispatcher.this.state;
        }

        @Override
        public Handler getMainHandler() {
            return LaunchDispatcher.this.mainHandler;
        }

        @Override
        public boolean isProtocolAccepted() {
            return LaunchDispatcher.this.protocolAccepted;
        }

        @Override
        public void setProtocolAccepted(boolean accepted) {
            LaunchDispatcher.this.protocolAccepted = accepted;
        }

        @Override
        public int getBackDepth() {
            return LaunchDispatcher.this.backDepth;
        }
    };
    /**
     * Owns the IO handler handed to login fragments; its lifetime follows onCreate and onDestroy
     * below.
     */
    private final ActivityStoreModel storeModel = new ActivityStoreModel();
    /**
     * Set and read only through the login callback; false until a login fragment marks the flow as
     * cancelled.
     */
    private boolean cancelFlag = false;
    /**
     * Login step state, starting at 0 and changed only through the login callback's setState.
     */
    private int state = 0;
    /**
     * Stays false until a login fragment records acceptance through setProtocolAccepted.
     */
    private boolean protocolAccepted = false;
    // 1 when the login started on the share login page, so the SMS page can go back to it
    private int backDepth = 0;

    public LaunchDispatcher(Activity activity) {
        super(activity);
    }

    /**
     * A null activity is ignored, so no Intent is built.
     */
    public static void launchWithType(Activity activity, int launchType) {
        if (activity != null) {
            launchWithTypeAndExtras(activity, launchType, null);
        }
    }

    /**
     * Extras are merged after launch_type, so a launch_type key inside extras wins: launchType 3
     * with extras holding launch_type 7 ends up in showPrivacyDialog.
     */
    public static void launchWithTypeAndExtras(Activity activity, int launchType, Bundle extras) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", launchType);
        if (extras != null) {
            intent.putExtras(extras);
        }

        activity.startActivity(intent);
        // Passing 0 for both animations suppresses the activity transition, so the dialog appears
        // over the caller at once.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * launch_type is written after the bundle, so the result is always type 1 (auto-login) even if
     * the bundle carries another launch_type.
     */
    public static void launchWithExtras(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtras(bundle);
        intent.putExtra("launch_type", 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Type 7; showPrivacyDialog reads launch_privacy_content back and passes it on to the privacy
     * fragment.
     */
    public static void launchPrivacy(Activity activity, String privacyContent) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 7);
        intent.putExtra("launch_privacy_content", privacyContent);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Type 2; the extras are read back by PaymentSession in handlePayIntent, which also reads
     * pay_type with a default of 1.
     */
    public static void launchPay(Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, int payType) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", appOrderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("pay_type", payType);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * A null launcher only logs a warning; otherwise the Intent goes through the launcher with
     * request code 3, which sets it apart from pay (1) and settings (2) when results come back.
     */
    public static void launchMessage(@Nullable ILifecycleStartActivity launcher, Context context) {
        if (launcher == null) {
            Logger.warn("launchMessage fail,launcher is null");
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.LaunchActivity"));
            intent.putExtra("launch_type", 6);
            launcher.startActivityFromFragment(intent, 3);
        }
    }

    /**
     * Same type-2 payload as launchPay plus coin amounts and an extra bundle, started through the
     * fragment launcher with request code 1.
     */
    public static void launchPayFragment(ILifecycleStartActivity launcher, Context context, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, int payType, int coinNum, int extraCoin, String coinBalance, String customRechargeAmount, Bundle bundle) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 2);
        intent.putExtra("app_order_id", appOrderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("pay_type", payType);
        intent.putExtra("pay_coin", coinNum);
        intent.putExtra("free_coin", extraCoin);
        intent.putExtra("custom_other_data", bundle);
        // Empty or null strings are left out, so the receiver sees an absent extra rather than an
        // empty one.
        if (!TextUtils.isEmpty(coinBalance)) {
            intent.putExtra("coin_balance", coinBalance);
        }

        if (!TextUtils.isEmpty(customRechargeAmount)) {
            intent.putExtra("custom_recharge_amount", customRechargeAmount);
        }

        launcher.startActivityFromFragment(intent, 1);
    }

    /**
     * Builds the payment session from the launch Intent and either shows the pay page for the
     * current account or ends the payment as cancelled.
     */
    private void handlePayIntent(Intent intent, Activity activity) {
        PaymentSession session = new PaymentSession(intent);
        this.setOrder(session);
        // The result code is chosen before any branch, so it holds whether the page shows or the
        // order is cancelled: customData "from_web" gives RESULT_SUCCESS, any other value, null
        // included, gives 0.
        if ("from_web".equals(session.getOrderInfo().customData)) {
            this.setResultCode(BaseActivity.RESULT_SUCCESS);
        } else {
            this.setResultCode(0);
        }

        int payType = intent.getIntExtra("pay_type", 1);
        // An incomplete order ends here as cancelled without the logout step below.
        if (!session.isOrderComplete()) {
            this.finishPay(PayResult.CANCELED, activity);
        } else {
            UserInfo2 sessionUser = session.getSdkConfig();
            PaymentSession.PayOrderInfo orderInfo = session.getOrderInfo();
            // Only show the goods screen when both the order session and the current account are usable
            if (sessionUser != null && sessionUser.isLogin() && !TokenValidator.isValid(orderInfo.sessionUid, orderInfo.sessionToken)) {
                UserInfo2 currentUser = AccountManager.getCurrentUser();
                if (currentUser != null && !TokenValidator.isValid(currentUser.getToken(), currentUser.getGameUid(), currentUser.getUid())) {
                    this.replaceFragment(PayPageFragment.newInstance(currentUser, payType), activity);
                    // Returning here skips the logout, which every other complete-order path
                    // reaches.
                    return;
                }
            }

            // Reached when any of the four checks fails; logout also finishes the payment as
            // cancelled.
            this.logout(activity);
        }
    }

    /**
     * Starts the settings screen (type 5) with request code 2; a null launcher only logs, and
     * exceptions while starting are logged and swallowed.
     */
    public static void launchSetting(@Nullable ILifecycleStartActivity fragment, Context context) {
        if (fragment == null) {
            Logger.warn("launchSetting fail,fragment is null");
        } else {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.LaunchActivity"));
                intent.putExtra("launch_type", 5);
                fragment.startActivityFromFragment(intent, 2);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Sizes the dialog by orientation, hands the privacy text to the privacy fragment and records
     * a privacy dialog event.
     */
    private void showPrivacyDialog(Intent intent, Activity activity) {
        Resources resources = activity.getResources();
        String privacyContent = intent.getStringExtra("launch_privacy_content");
        // Orientation 1 is portrait: the dialog takes 85% of the display width and 66% of its
        // height, so 1080 by 1920 gives 918 by 1267 after the int casts truncate; landscape uses
        // fixed dimension resources instead.
        if (resources.getConfiguration().orientation == 1) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            int width = (int) ((float) wm.getDefaultDisplay().getWidth() * 0.85F);
            int height = (int) ((float) wm.getDefaultDisplay().getHeight() * 0.66F);
            this.setDialogSize(width, height, activity);
        } else {
            this.setDialogSize(resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_privacy_dialog_width")), resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_privacy_dialog_height")), activity);
        }

        Fragment privacyDialogFragment = PrivacyDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("privacy_content", privacyContent);
        privacyDialogFragment.setArguments(bundle);
        // RESULT_FAILED is set before the fragment appears, so it is the reported code unless
        // something sets another later.
        this.setResultCode(BaseActivity.RESULT_FAILED);
        this.replaceFragment(privacyDialogFragment, activity);
        HashMap<String, Object> map = new HashMap<>();
        map.put("privacy_dialog_event", 1);
        Analytics.track("privacy_dialog_event", map);
    }

    /**
     * Picks the user center page from the launch_action extra; a missing or unknown action swaps
     * in no fragment, yet the size is still set and the refresh task still queued.
     */
    private void showUserCenter(Intent intent, Activity activity) {
        Resources resources = activity.getResources();
        this.setDialogSize(resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new")), resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new")), activity);
        String launchAction = intent.getStringExtra("launch_action");
        if ("user_center".equals(launchAction)) {
            this.replaceFragment(UserCenterFragment.newInstance(), activity);
        } else if ("set_psw".equals(launchAction)) {
            this.replaceFragment(new PasswordFragment(), activity);
        } else if ("change_psw".equals(launchAction)) {
            this.replaceFragment(ModifyPasswordFragment.newInstance(), activity);
        } else if ("change_mobile".equals(launchAction)) {
            this.replaceFragment(ChangePhoneFragment.newInstance(), activity);
        } else if ("feedback".equals(launchAction)) {
            this.replaceFragment(FeedbackFragment.newInstance(), activity);
        } else if ("my_message".equals(launchAction)) {
            this.replaceFragment(MessageFragment.newInstance(), activity);
        } else if ("coupon".equals(launchAction)) {
            Analytics.track("usercenter_bubble");
            this.replaceFragment(WalletFragment.newInstance("coupon"), activity);
        } else if ("gift".equals(launchAction)) {
            this.replaceFragment(WebLinkFragment.newInstance(SdkPreferences.getGiftUrl()), activity);
        } else if ("wallet".equals(launchAction)) {
            this.replaceFragment(WalletFragment.newInstance("wallet"), activity);
        } else if ("coin_recharge".equals(launchAction)) {
            this.replaceFragment(WalletFragment.newInstance("coin_recharge"), activity);
        }

        // Queued through addPendingTask rather than run now, so the floating window's user info is
        // refreshed when the base class runs its pending tasks, with a null activity.
        this.addPendingTask(new Runnable() {
            @Override
            public void run() {
                FloatingWindowManager.getInstance().refreshUserInfo((Activity) null);
            }
        });
    }

    /**
     * The logout call with code 205 is queued as a pending task, while finishPay runs at once.
     */
    private void logout(Activity activity) {
        this.addPendingTask(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogout(205);
            }
        });

        this.finishPay(PayResult.CANCELED, activity);
    }

    /**
     * Sizes the login sheet to 640 by 420 units scaled by ScreenScale, registers the login
     * callback, then either shows a login screen or tries a token login first.
     */
    private void autoLogin(Activity activity) {
        this.applyDialogStyle(ScreenScale.toPx(640), ScreenScale.toPx(420), true, activity);
        MuMuApiImpl.getInstance().registerLoginCallback();
        // With an existing session the login screen is shown directly and no token login is tried.
        if (AccountManager.getInstance().hasSession()) {
            this.showLoginFragment(activity);
        } else {
            UserInfo2 user = AccountManager.getCurrentUser();
            if (user == null) {
                this.showLoginFragment(activity);
            } else if (!TextUtils.isEmpty(user.getToken()) && user.isLogin()) {
                // Every token-login outcome dismisses this dialog first: success reports the login
                // result, while failure and error both fall back to the login screen.
                LoadingDialog loadingDialog = LoadingDialog.show(activity, ResourceIds.getResourceId("string", "mumu_sdk_login_loading"));
                LoginEvents.loginByToken(activity, user.getToken(), new LoginEvents.TokenLoginListener() {
                    @Override
                    public void onSuccess(MuMuLoginInfo result) {
                        loadingDialog.dismiss();
                        LaunchDispatcher.this.notifyLoginSuccess(result, activity);
                    }

                    @Override
                    public void onFailure(String reason) {
                        loadingDialog.dismiss();
                        LaunchDispatcher.this.showLoginFragment(activity);
                    }

                    @Override
                    public void onError(String msg) {
                        loadingDialog.dismiss();
                        LaunchDispatcher.this.showLoginFragment(activity);
                    }
                });
            } else {
                this.showLoginFragment(activity);
            }
        }
    }

    /**
     * Shows the message list with from set to 1 and RESULT_FAILED as the default result.
     */
    private void showMessage(Activity activity) {
        Resources resources = activity.getResources();
        this.setDialogSize(resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new")), resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new")), activity);
        Fragment messageFragment = MessageFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        messageFragment.setArguments(bundle);
        this.setResultCode(BaseActivity.RESULT_FAILED);
        this.replaceFragment(messageFragment, activity);
    }

    /**
     * Sets no result code, so whatever the base class holds is kept.
     */
    private void showExitDialog(Activity activity) {
        Resources resources = activity.getResources();
        this.setDialogSize(resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_exit_dialog_width")), resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_exit_dialog_height")), activity);
        this.replaceFragment(QuitFragment.newInstance(), activity);
    }

    /**
     * Opens the user center menu with from set to 1 and RESULT_CANCELED as the default result.
     */
    private void showSettingDialog(Activity activity) {
        Resources resources = activity.getResources();
        this.setDialogSize(resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new")), resources.getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new")), activity);
        Fragment userCenterFragment = UserCenterMenuFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        userCenterFragment.setArguments(bundle);
        this.setResultCode(BaseActivity.RESULT_CANCELED);
        this.replaceFragment(userCenterFragment, activity);
    }

    /**
     * Type 4, which handleIntent sends to showExitDialog.
     */
    public static void launchExit(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity"));
        intent.putExtra("launch_type", 4);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Chooses the share login page when a cached share login exists, otherwise the SMS login page;
     * both are animated in over 300 and fed the launch extras.
     */
    private void showLoginFragment(Activity activity) {
        if (ShareLoginManager.instance.hasCachedLogin()) {
            // backDepth is set to 1 only on this path; the SMS path leaves it as it was (0 at
            // first).
            this.backDepth = 1;
            this.animateSheet(true, 300);
            Fragment shareLoginFragment = new ShareLoginFragment();
            Bundle bundle = activity.getIntent().getExtras();
            // The launch may carry no extras, so a new bundle is made to hold EXTRA_FROM.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(BaseFragment.EXTRA_FROM, 0);

            shareLoginFragment.setArguments(bundle);
            replaceFragment(shareLoginFragment, activity);
        } else {
            this.animateSheet(true, 300);
            Fragment loginFragment = new SmsLoginFragment();
            // Extras are passed as they are, possibly null, with no EXTRA_FROM added.
            loginFragment.setArguments(activity.getIntent().getExtras());
            this.replaceFragment(loginFragment, activity);
        }
    }

    @Override
    public void handleIntent(@NonNull Intent intent, Activity activity) {
        if (activity != null) {
            ScreenScale.initFromContext(activity);
            int launchType = intent.getIntExtra("launch_type", -1);
            switch (launchType) {
                case 1: this.autoLogin(activity); break;
                case 2: this.handlePayIntent(intent, activity); break;
                case 3: this.showUserCenter(intent, activity); break;
                case 4: this.showExitDialog(activity); break;
                case 5: this.showSettingDialog(activity); break;
                case 6: this.showMessage(activity); break;
                case 7: this.showPrivacyDialog(intent, activity); break;
                default: this.closeActivity(activity); break;
            }
        }
    }

    /**
     * Returns the same callback instance on every call, so all login fragments share one view of
     * this dispatcher's state.
     */
    public LoginCallback getLoginCallback() {
        return this.loginCallback;
    }

    @Override
    public void onCreate(Bundle bundle, Activity activity) {
        super.onCreate(bundle, activity);
        ResourceIds.init(activity);
        this.setSoftInputListening(true, activity);
        this.storeModel.onActivityCreated();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        ActivityProxyRegistry.getInstance().unregister(this);
        Logger.debug("LaunchActivity onDestroy");
        this.setSoftInputListening(false, activity);
        try {
            this.storeModel.onActivityDestroyed();
            this.mainHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory(Activity activity) {
        super.onLowMemory(activity);
        WebViewHandler.destroy();
    }
}
