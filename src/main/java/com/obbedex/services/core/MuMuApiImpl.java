/*
 * Implements the SDK's public entry interface as a single lazily created instance that runs
 * initialization, login, payment, quit, logout and teardown for a host game. init reads or takes
 * the app credentials, and initInterceptor then fetches privacy dialog info. It either waits for
 * the user's consent, through a callback registered on the shared MuMuApiCallbackHandler, or goes
 * straight to initReal, which sets up accounts, the network client, analytics, heartbeat, pay and
 * the upgrade check, then reports success. login stores the host activity and callback, watches
 * that activity's lifecycle, and registers an inner login callback on the same handler that relays
 * results and shows or hides the floating ball. The stored Application doubles as the running
 * flag: kill clears it and isExited reads it.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.activity.WorkServiceController;
import com.obbedex.services.core.lifecycle.LifecycleViewStack;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.WebPrivacyResultCallback;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.UpgradeManager;
import com.obbedex.services.external.hex.MuMuUtils;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.OnlineCounter;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.CipherPayload;
import com.obbedex.services.external.hex.PopupInfo2;
import com.obbedex.services.external.hex.PrivacyDialogInfo;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.ChildDefendManager;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.ServiceConfigLoader;
import com.obbedex.services.external.hex.UpgradeInfo;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.DeviceInfo3;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.SuperPropertiesProvider;
import com.obbedex.services.external.hex.UserInfo3;
import com.obbedex.services.external.hex.PaySdk;
import com.obbedex.services.external.hex.AnalyticsTracker;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.StatisticsTracker;
import com.obbedex.services.external.hex.InitCallback;
import com.obbedex.services.external.hex.ChannelProvider;
import com.obbedex.services.external.hex.InitParams;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.view.FloatingWindowManager;
import com.obbedex.services.view.webview.WebViewHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance; the holder class creates it on first use.
 */
public class MuMuApiImpl implements MuMuApiInterface {

    private static final String TAG = "MuMuApiImpl";
    /**
     * Shared handler that carries results for privacy consent, pay, quit, login and global events;
     * kill destroys it.
     */
    private final MuMuApiCallbackHandler mCallbackHandler = new MuMuApiCallbackHandler();
    /**
     * Attached to the login activity, detached when that activity is destroyed, and destroyed when
     * the user confirms quit.
     */
    private final LifecycleViewStack mViewStack = new LifecycleViewStack();
    /**
     * clientFeature returns this map itself, so entries a caller adds are seen by every later
     * caller.
     */
    private final HashMap<String, String> mClientFeature = new HashMap<>();
    /**
     * Set by login and cleared when that activity is destroyed; registerLoginCallback and its
     * inner callback refuse to work while it is null.
     */
    Activity mFloatingBallActivity;
    /**
     * Host callback from the latest login call; the inner login callback forwards each event to
     * it.
     */
    MuMuLoginCallback mLoginCallback;
    /**
     * Created at most once by initReal and stopped and cleared by kill, so an init after kill
     * builds a fresh counter.
     */
    private OnlineCounter mOnlineCounter;

    /**
     * Private so that the holder class is the only place an instance is made.
     */
    private MuMuApiImpl() {

    }

    /**
     * Asks the upgrade manager for update info and hands any result to
     * MultiLaunchHelper.launchData with the same activity.
     */
    private void checkUpgrade(@NonNull final Activity activity) {
        UpgradeManager.instance.checkUpdate(activity, new UpgradeManager.UpgradeHandler() {
            @Override
            public void onHandle(@NonNull final UpgradeInfo info) {
                MultiLaunchHelper.launchData(activity, info);
            }
        });
    }

    public static final String YOFUN_SP_FILE = "yofun_sp";
    public static final String YOFUN_CHANNEL = "yofun_mumu_channel";

    /**
     * Returns at once when the activity is already finishing, so no network request is made for a
     * page that is closing.
     */
    private void fetchPopupDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }

        ApiClient.getInstance().getPopupDialog(new ApiCallback<PopupInfo2>(activity) {

            @Override
            public void onError(int code, String msg) {
                Logger.error(msg);
            }

            @Override
            public void onSuccess(PopupInfo2 body) {
                String content = body.getContent();
                // Only content containing the bridge marker "MumuSDKJsBridge" is launched; null,
                // empty or other content is logged and dropped.
                if (!TextUtils.isEmpty(content) && content.contains("MumuSDKJsBridge")) {
                    String popupId = body.getId();
                    MultiLaunchHelper.launchWithId(activity, content, popupId);
                    // The display event is logged only when the popup has a non-empty id, although
                    // the page is launched either way.
                    if (!TextUtils.isEmpty(popupId)) {
                        Analytics.logEvent("popup_display", popupId);
                    }
                } else {
                    Logger.error("Illegal popup dialog content,skip");
                }
            }
        });
    }

    /**
     * Returns null before any init or setApplication, and again after kill, logging an error in
     * those cases instead of throwing.
     */
    public static Application getApplication() {
        Application app = getInstance().mApplication;
        if (app == null) {
            Log.e(TAG, "getApplication == null, please call this function after init");
        }
        return app;
    }
    /**
     * Written by initInterceptor, initReal and setApplication (only while null), and cleared by
     * kill; isExited is derived from it.
     */
    private Application mApplication;


    /**
     * The holder class already makes creation thread-safe; the lock only serializes callers.
     */
    public static synchronized MuMuApiImpl getInstance() {
        return MuMuApiImplInstance.instance;
    }



    /**
     * Manifest meta-data keys read by the two-argument init to find the app id and key.
     */
    private static final String APP_ID_FLAG = "mumu.sdk.app_id";
    private static final String APP_KEY_FLAG = "mumu.sdk.app_key";
    public static final String SUB_CHANNEL = "mumu.sdk.app_channel";

    /**
     * Returns null when the package is not found, when there is no meta-data bundle, or when the
     * key is missing. A purely numeric manifest value is stored as a number and read back as text.
     */
    @Nullable
    public static String getMetaData(Context context, String key) {
        ApplicationInfo appInfo;
        try {
            // The lookup uses the caller's own package name, so GET_META_DATA returns this app's
            // application-level meta-data.
            PackageManager packageManager = context.getPackageManager();
            appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(e);
            return null;
        }
        if (appInfo.metaData == null) {
            return null;
        }
        Object value = appInfo.metaData.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    @NonNull
    public static LifecycleViewStack getStack() {
        return getInstance().mViewStack;
    }

    /**
     * Turns debug logging on when a ".mumulog" entry exists under the external storage root; it
     * never turns logging off.
     */
    private void initExternalLog() {
        // The name is appended directly to the root string returned by getExternalRoot, with no
        // separator added here.
        String externalLogPath = CipherPayload.StorageDirs.getExternalRoot(getApplication()) + ".mumulog";
        File file = new File(externalLogPath);
        boolean exists = file.exists();
        Logger.debug(TAG, "check", externalLogPath, exists);
        if (exists) {
            Logger.setDebug(true);
        }
    }


    /**
     * Does the minimal setup needed before the first network call, then decides whether the
     * privacy page must be shown before initReal runs.
     */
    private void initInterceptor(final Activity activity, final String appId, final String appKey,
                                 final boolean debug, @NonNull final MuMuInitCallback initCallback) {
        mApplication = activity.getApplication();
        AccountManager.init(debug, appId, appKey);

        WorkServiceController.loadIntervalFromConfig();
        // The literal "appChannel" and the true flag apply only until initReal calls
        // Analytics.init again with the real channel and false.
        Analytics.init(appId, "appChannel", debug, true);

        ApiClient.getInstance().getPrivacyDialogInfo(new ApiCallback<PrivacyDialogInfo>(activity) {
            @Override
            public void onError(int code, String msg) {
                // A failed privacy request ends initialization here: initReal never runs, and the
                // host only gets onFailed.
                initCallback.onFailed();
            }


            @Override
            public void onSuccess(final PrivacyDialogInfo privacyDialogInfo) {
                // The page is shown only for a positive server timestamp that is newer than the
                // stored one and has a non-empty URL. For example, with stored 100 and server 200
                // it is shown; after consent 200 is stored, and the next init sees 200 < 200 as
                // false and goes straight to initReal.
                if (privacyDialogInfo != null
                        && privacyDialogInfo.lastShowTime > 0
                        && SdkPreferences.getLastShowPrivacyDialogTime() < privacyDialogInfo.lastShowTime
                        && !TextUtils.isEmpty(privacyDialogInfo.privacyUrl)) {
                    // The consent callback is registered before the privacy page is launched, so
                    // the page's result always has a receiver.
                    MuMuApiImpl.getInstance().getHandler().register(new WebPrivacyResultCallback() {
                        @Override
                        public void onConform(String content) {
                            initCallback.onPrivacyResult(true);
                            // The timestamp is saved only on consent. A rejection leaves the old
                            // value, so the page appears again on the next init.
                            SdkPreferences.setLastShowPrivacyDialogTime(privacyDialogInfo.lastShowTime);
                            initReal(activity, appId, appKey, debug, initCallback);
                        }

                        @Override
                        public void onReject(String msg) {
                            // Rejection reports false and stops here, without calling initReal or
                            // onFailed.
                            initCallback.onPrivacyResult(false);
                        }
                    });
                    LaunchDispatcher.launchPrivacy(activity, privacyDialogInfo.content);
                } else {
                    initReal(activity, appId, appKey, debug, initCallback);
                }
            }
        });
    }

    /**
     * Runs the full setup in order: logging and the analytics tracker first, then credential and
     * channel checks, core services, pay, the upgrade check, success reporting and background web
     * preparation.
     */
    private void initReal(final Activity activity, final String appId, final String appKey,
                          final boolean debug, @NonNull final MuMuInitCallback initCallback) {
        initExternalLog();
        // Runs before the credential checks below, so the analytics tracker is set up and
        // GameLaunch is tracked even when those checks abort.
        initSensorsDataAPI(activity, ChannelProvider.getChannel(activity), appId);
        // An empty id or key stops here without calling any method of initCallback.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.error("AppId or AppKey is Empty!Please check your params!");
            return;
        }
        // The channel comes from ChannelProvider rather than from the caller; an empty one also
        // stops without notifying initCallback.
        final String appChannel = ChannelProvider.getChannel(activity);
        if (TextUtils.isEmpty(appChannel)) {
            Logger.error("AppChannel is Empty!Please check your params!");
            return;
        }

        Logger.debug("tag: 98bd3be78eb6473964816c86d155b13fc81896a9");
        mApplication = activity.getApplication();
        AccountManager.init(debug, appId, appKey);
        // The client id is read from AccountManager, so AccountManager.init must run first.
        ApiClient.getInstance().init(appId, AccountManager.getInstance().getClientId(), appChannel);
        Analytics.init(appId, appChannel, debug, false);

        Analytics.start();
        // Repeated init keeps the existing counter rather than starting a second one.
        if (mOnlineCounter == null) {
            mOnlineCounter = new OnlineCounter(activity, appId);
        }
        ChildDefendManager.instance.start(appId, activity);
        HeartBeatManager.getInstance().init(activity);
        ShareLoginManager.instance.init(activity);


        InitParams initParams = new InitParams();
        initParams.setHost(ApiClient.getInstance().getBaseUrl());
        initParams.setAppId(appId);
        initParams.setAppKey(appKey);
        initParams.setChannel(appChannel);
        initParams.setVersion("1.0");

        // The pay SDK's init result is ignored, and success is reported below without waiting for
        // it.
        PaySdk.getInstance().init(activity, initParams, new InitCallback() {
            @Override
            public void initCallBack(int code, String msg, PayChannel[] payChannels) {

            }
        });

        checkUpgrade(activity);
        // Success is reported before the base URL, WebView and service config setup, which
        // continue after the host has been told init finished.
        initCallback.onSuccess();

        MuMuUtils.initBaseUrl();
        // A WebView is scheduled for creation with no delay, then a preload of the stored entry
        // URL.
        WebViewHandler.scheduleCreate(activity.getApplicationContext(), 0L);
        WebViewHandler.schedulePreload(activity.getApplicationContext(), SdkPreferences.getEntryUrl());

        ServiceConfigLoader.loadServiceConfig(activity, null);
    }

    /**
     * Configures the analytics tracker, registers fixed and dynamic super properties, and tracks
     * GameLaunch on every call.
     */
    private void initSensorsDataAPI(Activity activity, String channel, String appId) {
        // The endpoint uses ApiClient.serverUrl when it is set and falls back to the fixed host
        // otherwise, with the project query appended in both cases.
        AnalyticsTracker.getInstance().init(activity,
                (ApiClient.serverUrl != null ? ApiClient.serverUrl : "https://analytics.example") + "/sa?project=production"
        );
        AnalyticsTracker.getInstance().attach(activity);

        //register super properties
        JSONObject properties = new JSONObject();
        // Any exception or error inside this block leaves the properties only partly filled, and
        // they are still registered below.
        try {
            //set common properties

            if (!TextUtils.isEmpty(channel)) {
                properties.put("sub_channel", channel);
            }
            if (!TextUtils.isEmpty(appId)) {
                properties.put("app_id", appId);
            }
            properties.put("current_mumu_sdk_version", "3.2.44");
            properties.put("mumu_sdk_code", 388);

            //initialize with player info
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            // SystemProperties is reached by reflection, and each get call returns an Object that
            // may be null or empty.
            Class<?> sysProp = cl.loadClass("android.os.SystemProperties");
            Method method = sysProp.getMethod("get", new Class[]{String.class});
            String player_uuid = DeviceInfo3.getUuid();
            Object player_channel = method.invoke(sysProp, new Object[]{"nemud.player_channel"});
            Object player_engine = method.invoke(sysProp, new Object[]{"nemud.player_engine"});
            Object player_version = method.invoke(sysProp, new Object[]{"nemud.player_version"});


            // is_emulator_running is true exactly when DeviceInfo3.getUuid returned a non-empty
            // string, which is also sent as player_uuid.
            if (player_uuid != null && !player_uuid.isEmpty()) {
                properties.put("player_uuid", player_uuid);
                properties.put("is_emulator_running", true);
            } else {
                properties.put("is_emulator_running", false);
            }
            // Each player property is added only when the reflective call returned a non-empty
            // String.
            if (player_channel instanceof String && !TextUtils.isEmpty((String) player_channel)) {
                properties.put("player_channel", (String) player_channel);
            }
            if (player_engine instanceof String && !TextUtils.isEmpty((String) player_engine)) {
                properties.put("player_engine", (String) player_engine);
            }
            if (player_version instanceof String && !TextUtils.isEmpty((String) player_version)) {
                properties.put("player_version", (String) player_version);
            }
        } catch (Exception e) {
            //ignore sa initialize
        } catch (Throwable throwable) {
            //ignore sa initialize
        }
        AnalyticsTracker.getInstance().registerSuperProperties(properties);

        // Built again on each call, so it reflects the user signed in at that moment; any
        // exception makes it return null.
        AnalyticsTracker.getInstance().registerDynamicSuperProperties(new SuperPropertiesProvider() {
            //set dynamic properties
            @Override
            public JSONObject getDynamicSuperProperties() {
                JSONObject dynamicProperties = new JSONObject();
                try {
                    // The VIP level and uid are added only when a user record exists for the
                    // current user id.
                    UserInfo3 user = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                    if (user != null && user.getVipInfo() != null) {
                        dynamicProperties.put("vip_level", user.getVipInfo().getLevel());
                    }
                    if (user != null) {
                        dynamicProperties.put("current_user_id", user.getUid());
                    }
                    if (!TextUtils.isEmpty(AccountManager.getInstance().getDeviceId())) {
                        dynamicProperties.put("mumu_device_id", AccountManager.getInstance().getDeviceId());
                    }
                    if (AccountManager.getCurrentUser() != null
                            && !TextUtils.isEmpty(AccountManager.getCurrentUser().getGameUid())) {
                        dynamicProperties.put("game_user_id", AccountManager.getCurrentUser().getGameUid());
                    }
                } catch (Exception e) {
                    Logger.debug(e);
                    dynamicProperties = null;
                }
                return dynamicProperties;
            }
        });
        AnalyticsTracker.getInstance().track("GameLaunch");
    }


    /**
     * Fills the application only when none is stored, so it never replaces one already set by
     * init.
     */
    public static void setApplication(@NonNull Application application) {
        Logger.debug(TAG, "setApplication: application = " + application);
        if (getInstance().mApplication == null) {
            getInstance().mApplication = application;
        }
    }

    @Override
    public HashMap<String, String> clientFeature() {
        return mClientFeature;
    }


    /**
     * Reads the app id and key from manifest meta-data and always passes debug as false; a missing
     * value is logged and init returns without calling the callback.
     */
    @Override
    public void init(Activity activity, @NonNull MuMuInitCallback callback) {
        String appId = getMetaData(activity, APP_ID_FLAG);
        String appKey = getMetaData(activity, APP_KEY_FLAG);
        if (TextUtils.isEmpty(appId)) {
            Logger.error("AppId is Empty!Please check your params!");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Logger.error("AppKey is Empty!Please check your params!");
            return;
        }
        init(activity, appId, appKey, false, callback);
    }

    /**
     * Resource id setup failures of any Throwable type are swallowed, so initialization continues
     * even without resource lookup.
     */
    @Override
    public void init(Activity activity, String appId, String appKey, boolean debug, @NonNull MuMuInitCallback callback) {

        try {
            ResourceIds.init(activity);
        } catch (Throwable e) {

        }

        initInterceptor(activity, appId, appKey, debug, callback);
    }

    @Override
    public void exit() {
    }

    public MuMuApiCallbackHandler getHandler() {
        return mCallbackHandler;
    }

    @Nullable
    public OnlineCounter getOnlineCounter() {
        return mOnlineCounter;
    }


    /**
     * Each call replaces the stored activity and callback, adds a new lifecycle listener and
     * registers a new inner login callback on the handler.
     */
    @Override
    public void login(Activity activity, @NonNull MuMuLoginCallback callback) {
        Logger.debug("[app --> sdk] login");

        this.mFloatingBallActivity = activity;
        mLoginCallback = callback;

        mViewStack.attachActivity(activity);

        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the login activity's resume triggers a WebView preload, with no URL given.
                if (activity == mFloatingBallActivity) {
                    WebViewHandler.schedulePreload(activity, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // When the login activity is destroyed, its view stack entry, stored references
                // and all WebViews are released, so later login events are dropped by the null
                // check.
                if (activity == mFloatingBallActivity) {
                    mViewStack.detachActivity(activity);
                    mFloatingBallActivity = null;
                    mLoginCallback = null;
                    WebViewHandler.releaseAll();
                }
            }
        });

        // Must follow the assignment of mFloatingBallActivity above, since registerLoginCallback
        // returns early while it is null.
        registerLoginCallback();
        LoginEvents.startLogin(activity);

        Analytics.track("login_request");
    }

    @Override
    public void logout(Activity activity) {
        // A user-initiated logout passes code 201 to the handler through realLogout.
        realLogout(activity, 201);
    }

    /**
     * Registers the pay callback before launching the pay page, so the result has a receiver; the
     * price is passed as a cents string and tracked with currency "CNY".
     */
    @Override
    public void pay(Activity activity, String appOrderId, String productId, String productName, String priceCent, String callbackUrl, String cpRechargeInfo,
                    String serverId, String roleId, @NonNull MuMuPayCallback callback) {
        Logger.debug(String.format("[app --> sdk] pay : appOrderId: [%s] productId: [%s] productName: [%s] price: [%s] callbackUrl: [%s] customData: [%s] serverId: [%s] roleId: [%s]",
                appOrderId, productId, productName, priceCent, callbackUrl, cpRechargeInfo, serverId, roleId));
        getHandler().register(callback);
        LaunchDispatcher.launchPay(activity, appOrderId, productId, productName, priceCent, callbackUrl, cpRechargeInfo, serverId, roleId, 1);

        Analytics.trackPay(priceCent, "CNY", appOrderId, productId, productName, serverId, roleId);
    }

    /**
     * Wraps the host's quit callback: on confirm, the ball, child-defend manager, heartbeat and
     * view stack are torn down before the host is told; cancel only forwards.
     */
    @Override
    public void quit(Activity activity, @NonNull final MuMuQuitCallback callback) {
        Logger.debug("[app --> sdk] quit");
        getHandler().register(new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                FloatingWindowManager.getInstance().hideBall();
                ChildDefendManager.instance.onDestroy();
                HeartBeatManager.getInstance().stop(true);
                mViewStack.destroy();
                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
        LaunchDispatcher.launchExit(activity);
    }

    /**
     * Marks the stored user as logged out and saves it, hides the ball, finishes H5LaunchActivity,
     * notifies the handler with the given code, then resets child-defend and stops the heartbeat.
     */
    public void realLogout(Activity activity, int loginCode) {
        UserInfo2 info = AccountManager.getCurrentUser();
        // With no current user, the saved state is untouched, but the remaining teardown still
        // runs.
        if (info != null) {
            info.setLogin(false);
            StatisticsTracker.onLogout();
            AccountManager.getInstance().saveUser(info);
        }
        FloatingWindowManager.getInstance().hideBall();

        ActivityCollector.finishActivityByName("com.obbedex.services.activity.H5LaunchActivity");

        getInstance().getHandler().onLogout(loginCode);

        Analytics.onLogout();

        ChildDefendManager.instance.reset();
        HeartBeatManager.getInstance().stop(false);
    }

    /**
     * Registers the inner callback that turns login results into floating-ball and session
     * actions; it does nothing while no login activity is stored.
     */
    @Override
    public void registerLoginCallback() {
        if (mFloatingBallActivity == null) {
            Logger.error(TAG, "mFloatingBallActivity is null,please check");
            return;
        }
        getHandler().register(new MuMuLoginCallback() {
            @Override
            public void onEvent(final MuMuLoginInfo muMuLoginInfo) {
                // Checked again at event time, because the login activity may have been destroyed
                // after registration.
                if (mFloatingBallActivity == null) {
                    Logger.error(TAG, "mFloatingBallActivity is null,please check..");
                    return;
                }
                if (mLoginCallback != null) {
                    // The host's callback is told first, for both success and failure.
                    mLoginCallback.onEvent(muMuLoginInfo);
                }
                // Only a non-null result with code 0 counts as success; anything else, including
                // null, hides the ball.
                if (muMuLoginInfo != null && muMuLoginInfo.getCode() == 0) {
                    ChildDefendManager.instance.onLogin(muMuLoginInfo);
                    HeartBeatManager.getInstance().onLogin(muMuLoginInfo.getUid(), muMuLoginInfo.getGameUserToken());

                    FloatingWindowManager.getInstance().showBall(mFloatingBallActivity);
                    FloatingWindowManager.getInstance().refreshUserInfo(mFloatingBallActivity);

                    Analytics.trackForGame(muMuLoginInfo.getUid(), "login_success");
                } else {
                    Logger.debug("handleLogin onEvent:fail");
                    FloatingWindowManager.getInstance().hideBall();
                }
            }
        });
    }

    @Override
    public void setAllowWebViewPreload(boolean allow) {
        WebViewHandler.setAllowWebViewPreload(allow);
    }

    /**
     * initExternalLog runs after the flags are set, so a ".mumulog" entry turns logging back on
     * even after setDebugMode(false).
     */
    @Override
    public void setDebugMode(boolean debug) {
        Logger.setDebug(debug);
        PaySdk.getInstance().setDebug(debug);
        Analytics.setDebug(debug);
        initExternalLog();
    }

    /**
     * Sends nothing and logs nothing when no user is signed in; the game uid becomes the account
     * id string.
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType gameEventType, String mapId,
                                String params, long posX, String rank, String exp, String acquire, String money, long yuanbao, long charge, long vipLevel) {
        UserInfo2 userInfo = AccountManager.getCurrentUser();
        if (userInfo != null) {
            Analytics.uploadGameEvent(gameEventType, String.valueOf(userInfo.getGameUid()), mapId, params, posX, rank, exp, acquire, money, yuanbao, charge, vipLevel);
            Logger.debug("[app <-- sdk] uploadGameEvent success: gameEventType = " + gameEventType);
        }
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType gameEventType, String mapId, String params, String rank, String exp, String vipLevel) {
        UserInfo2 userInfo = AccountManager.getCurrentUser();
        if (userInfo != null) {
            Analytics.uploadGameEvent(gameEventType, String.valueOf(userInfo.getGameUid()), mapId, params, rank, exp, vipLevel);
            Logger.debug("[app <-- sdk] uploadGameEvent success: gameEventType = " + gameEventType);
        }
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> map) {
        UserInfo2 userInfo = AccountManager.getCurrentUser();
        if (userInfo != null) {
            // Writes into the caller's own map, replacing any existing "account_id" entry.
            map.put("account_id", String.valueOf(userInfo.getGameUid()));
            Analytics.uploadGameEvent(map);
            Logger.debug("[app <-- sdk] uploadGameEvent success");
        }
    }

    /**
     * The callback is handed to the handler unchanged, null included.
     */
    @Override
    public void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback callback) {
        getHandler().register(callback);
    }

    /**
     * Shows a full-screen, white, non-cancelable splash dialog and dismisses it after 3000 ms; the
     * 1000 ms ticks do nothing.
     */
    @Override
    public void splash(@NonNull final Activity activity) {
        final Dialog dialog = new Dialog(activity, ResourceIds.getResourceId("style", "MuMuSdkSplashDialog"));
        dialog.setContentView(ResourceIds.getResourceId("layout", "mumu_sdk_splash_view"));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Dismissal is skipped when the activity is already finishing.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Releases pay, resources, handler, analytics, child-defend, heartbeat and the online counter,
     * then clears the application so isExited returns true.
     */
    @Override
    public void kill() {
        Logger.debug(TAG, "kill: ");
        PaySdk.getInstance().release();

        // A NoClassDefFoundError from releasing resources is ignored, so the rest of the teardown
        // still runs.
        try {
            ResourceIds.release();
        } catch (NoClassDefFoundError ignore){
            //先不报错了。。
        }
        getHandler().destroy();


        Analytics.release();
        ChildDefendManager.instance.onDestroy();
        HeartBeatManager.getInstance().stop(false);
        if (mOnlineCounter != null) {
            mOnlineCounter.stop();
        }
        mOnlineCounter = null;
        mApplication = null;
    }

    /**
     * True before any init and after kill, because both leave the application unset.
     */
    public boolean isExited() {
        return mApplication == null;
    }



    /**
     * Passes a null activity; the three-argument form never reads the activity.
     */
    public boolean isEnableSharedLibraryInner(int minorVersion, String moduleTag){
        return isEnableSharedLibraryInner(null,minorVersion,moduleTag);
    }

    public boolean isEnableSharedLibraryInner(Activity activity, int minorVersion, String moduleTag) {
        // True only when minorVersion is at least 385 and LaunchActivity extends FragmentActivity.
        // For example, 384 gives false without any class lookup, and a missing class is caught and
        // also gives false.
        if (minorVersion >= 385) {
            //实现就是通过ClassLoader判断有没有android.support.v4.app.FragmentActivity即可
            try {
                Class<?> fragmentActivityClass = Class.forName("android.support.v4.app.FragmentActivity");
                Class<?> ballActivityClazz = Class.forName("com.obbedex.services.activity.LaunchActivity");
                if (fragmentActivityClass.isAssignableFrom(ballActivityClazz) ){
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Holder class; the JVM creates the instance when getInstance first touches this class.
     */
    private static class MuMuApiImplInstance {
        private static final MuMuApiImpl instance = new MuMuApiImpl();
    }

    /**
     * Enables cookies, stores each given cookie string for the URL and then persists them. A null
     * or empty list skips the loop but still persists.
     */
    public void syncCookie(Context context, String url, ArrayList<String> cookies) {
        // Creates the legacy sync manager first, because CookieSyncManager.getInstance on the
        // pre-Lollipop path below needs it to exist.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookies != null && cookies.size() > 0) {
            for (String item : cookies) {
                cookieManager.setCookie(url, item);
            }
        }
        // The returned cookie string is not used.
        cookieManager.getCookie(url);

        // Lollipop and later persist through CookieManager.flush; older versions use
        // CookieSyncManager.sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

    }
}
