/*
 * Routes calls from the external SDK interface either to a wrapped implementation or to a shared
 * singleton implementation fetched once at construction. Each init call first stores a
 * shared-library flag in MuMuSharedClient, then runs the wrapped init, and only after that
 * succeeds starts the shared init, whose success installs the analytics interceptor. Most
 * operations go to the shared instance when enableSharedLibrary() holds and fall back to the
 * wrapped instance if that call throws. Setter-like operations always reach the wrapped instance
 * and also reach the shared one when enabled. Callbacks and types from the shared package are
 * adapted to their external-package counterparts.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.hex.SensorTrackManager;
import com.obbedex.services.external.hex.AnalyticsTracker;
import com.obbedex.shared.services.core.MuMuApiImpl;
import com.obbedex.shared.services.external.MuMuGameEventType;
import com.obbedex.shared.services.external.MuMuInitCallback;

import java.util.HashMap;
import java.util.Map;

public class MuMuApiProxy implements MuMuApiInterface, MuMuSharedProxy
{

    /**
     * Shared implementation, or null when fetching the singleton threw; enableSharedLibrary()
     * checks for null, so no routing method dereferences a null instance.
     */
    private final MuMuApiImpl mShareMuMuApi;

    /**
     * Wrapped implementation: it always receives init and the setter-style calls, and it serves as
     * the fallback whenever a shared call throws.
     */
    private final MuMuApiInterface mMuMuApi;

    private static final String TAG = "MuMuApiProxy";


    /**
     * Catching Throwable rather than Exception also covers errors such as a failed class load,
     * which leaves the shared field null so that every later enableSharedLibrary() call returns
     * false.
     */
    public MuMuApiProxy( MuMuApiInterface muMuApiInterface)
    {
        mMuMuApi = muMuApiInterface;

        MuMuApiImpl muMuApi = null;
        try
        {
            muMuApi = MuMuApiImpl.getInstance();
            Log.w(TAG, "MuMuApiProxy: get shared MuMuApiImpl == " + muMuApi);
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
            muMuApi = null;
        }
        mShareMuMuApi = muMuApi;
    }

    /**
     * Asks the shared instance whether shared routing applies to this app's package and stores the
     * answer in the static MuMuSharedClient flag that enableSharedLibrary() reads. If there is no
     * shared instance, or the query throws, the flag keeps whatever value it already had.
     */
    private void beforeInit(Activity activity)
    {
        if (mShareMuMuApi != null)
        {
            try
            {
                boolean enableSharedLibraryInner = mShareMuMuApi.isEnableSharedLibraryInner(activity, 388, activity.getPackageName());
                MuMuSharedClient.setEnableSharedLibraryInner(enableSharedLibraryInner);
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();
            }
        }
    }

    @Override
    public void init(Activity activity, @NonNull final com.obbedex.services.external.MuMuInitCallback callback)
    {
        // Runs before the wrapped init so that the flag is already set when onSuccess checks
        // enableSharedLibrary().
        beforeInit(activity);

        // The caller's callback receives every wrapped-init event. On success the caller is
        // notified first, and only then is the shared init attempted.
        mMuMuApi.init(activity, new com.obbedex.services.external.MuMuInitCallback() {
            @Override
            public void onSuccess()
            {
                callback.onSuccess();

                // Evaluated when the callback fires, not when init was called, so it reflects the
                // flag at that moment.
                if (enableSharedLibrary())
                {
                    try
                    {
                        // An exception here is only printed; the caller has already received
                        // onSuccess, so a failed shared init is never reported to it.
                        mShareMuMuApi.init(activity, createSharedMuMuInitCallback());
                    }
                    catch (Throwable tr)
                    {
                        tr.printStackTrace();
                    }
                }
            }

            @Override
            public void onPrivacyResult(boolean b)
            {
                callback.onPrivacyResult(b);
            }

            @Override
            public void onFailed()
            {
                callback.onFailed();
            }
        });
    }

    /**
     * Only success has an effect, installing AnalyticsTracker as the interceptor of
     * SensorTrackManager. Privacy results and failures from the shared init are dropped, because
     * the caller's callback is driven solely by the wrapped init.
     */
    private MuMuInitCallback createSharedMuMuInitCallback()
    {
        return new MuMuInitCallback()
        {
            @Override
            public void onSuccess()
            {
                // Hook the tracker into the track manager once the shared library is ready
                SensorTrackManager.getInstance().setInterceptor(AnalyticsTracker.getInstance());
            }

            @Override
            public void onPrivacyResult(boolean b)
            {

            }

            @Override
            public void onFailed()
            {

            }
        };
    }

    /**
     * Same sequence as the other init overload; the app id, key and debug flag are passed
     * unchanged to the wrapped init and, on its success, to the shared init.
     */
    @Override
    public void init(Activity activity, String appId, String appKey, final boolean usingDebugService, @NonNull final com.obbedex.services.external.MuMuInitCallback callback)
    {
        beforeInit(activity);

        mMuMuApi.init(activity, appId, appKey, usingDebugService, new com.obbedex.services.external.MuMuInitCallback() {
            @Override
            public void onSuccess()
            {
                callback.onSuccess();

                if (enableSharedLibrary())
                {
                    try
                    {
                        mShareMuMuApi.init(activity, appId, appKey, usingDebugService, createSharedMuMuInitCallback());
                    }
                    catch (Throwable tr)
                    {
                        tr.printStackTrace();
                    }
                }
            }

            @Override
            public void onPrivacyResult(boolean b)
            {
                callback.onPrivacyResult(b);
            }

            @Override
            public void onFailed()
            {
                callback.onFailed();
            }
        });
    }

    /**
     * On the shared path, each login event is converted to the external MuMuLoginInfo type before
     * reaching the caller. If the shared call itself throws, the same callback is handed to the
     * wrapped login instead.
     */
    @Override
    public void login(Activity activity, @NonNull final MuMuLoginCallback callback)
    {
        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.login(activity, new com.obbedex.shared.services.external.MuMuLoginCallback(){
                    @Override
                    public void onEvent(com.obbedex.shared.services.external.MuMuLoginInfo muMuLoginInfo)
                    {
                        callback.onEvent(convert(muMuLoginInfo));
                    }
                });
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.login(activity, callback);
            }
            // Returning here keeps the shared path from also falling through to the wrapped call
            // below.
            return;
        }

        mMuMuApi.login(activity, callback);
    }

    /**
     * Same shared-or-fallback routing as login, with nothing to adapt.
     */
    @Override
    public void logout(Activity activity)
    {
        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.logout(activity);
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.logout(activity);
            }
            return;
        }

        mMuMuApi.logout(activity);
    }

    /**
     * Same shared-or-fallback routing; exactly one implementation receives the kill.
     */
    @Override
    public void kill()
    {
        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.kill();
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.kill();
            }
            return;
        }

        mMuMuApi.kill();
    }

    /**
     * Unlike the routed methods, the wrapped instance is always registered. The shared instance is
     * registered in addition, and a failure there is only printed.
     */
    @Override
    public void registerLoginCallback()
    {
        mMuMuApi.registerLoginCallback();

        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.registerLoginCallback();
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();
            }
            return;
        }
    }

    /**
     * The wrapped instance always gets the debug setting, and the shared instance gets it too when
     * enabled, so both stay consistent.
     */
    @Override
    public void setDebugMode(boolean debug)
    {
        mMuMuApi.setDebugMode(debug);

        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.setDebugMode(debug);
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();
            }
            return;
        }
    }

    /**
     * On the shared path the result code is forwarded unchanged through an adapter callback. On a
     * throw, every argument, including the caller's own callback, goes to the wrapped pay.
     */
    @Override
    public void pay(Activity activity, String extra1, String extra2, String extra3, String productName, String productDesc, String serverId, String roleId, String exitInfo, @NonNull final MuMuPayCallback callback)
    {
        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.pay(activity, extra1, extra2, extra3, productName, productDesc, serverId, roleId, exitInfo, new com.obbedex.shared.services.external.MuMuPayCallback()
                {
                    @Override
                    public void onFinished(int code)
                    {
                        callback.onFinished(code);
                    }
                });
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.pay(activity, extra1, extra2, extra3, productName, productDesc, serverId, roleId, exitInfo, callback);
            }
            return;
        }

        mMuMuApi.pay(activity, extra1, extra2, extra3, productName, productDesc, serverId, roleId, exitInfo, callback);
    }

    /**
     * Both quit outcomes, cancel and confirm, are relayed one to one from the shared callback type
     * to the caller's callback.
     */
    @Override
    public void quit(Activity activity, @NonNull final MuMuQuitCallback callback)
    {
        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.quit(activity, new com.obbedex.shared.services.external.MuMuQuitCallback()
                {
                    @Override
                    public void onCancel()
                    {
                        callback.onCancel();
                    }

                    @Override
                    public void onConfirm()
                    {
                        callback.onConfirm();
                    }
                });
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.quit(activity, callback);
            }
            return;
        }

        mMuMuApi.quit(activity, callback);
    }

    /**
     * Same shared-or-fallback routing as kill.
     */
    @Override
    public void exit()
    {
        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.exit();
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.exit();
            }
            return;
        }

        mMuMuApi.exit();
    }

    /**
     * Same shared-or-fallback routing; the activity is passed unchanged to whichever instance
     * runs.
     */
    @Override
    public void splash(@NonNull Activity activity)
    {
        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.splash(activity);
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.splash(activity);
            }
            return;
        }

        mMuMuApi.splash(activity);
    }

    /**
     * Only the event type needs converting for the shared call; every other field passes through
     * unchanged. The fallback gets the original, unconverted event type.
     */
    @Override
    public void uploadGameEvent(Activity activity, com.obbedex.services.external.MuMuGameEventType eventType, String gameUserId, String name, long level, String serverId, String gameServerName, String partyName, String partyRoleId, long partyRoleGroupId, long gender, long vipLevel)
    {
        if (enableSharedLibrary())
        {
            try
            {
                MuMuGameEventType muMuGameEventType = convert(eventType);
                mShareMuMuApi.uploadGameEvent(activity,
                        muMuGameEventType,
                        gameUserId, name, level, serverId, gameServerName, partyName, partyRoleId, partyRoleGroupId, gender, vipLevel);
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.uploadGameEvent(activity,
                        eventType,
                        gameUserId, name, level, serverId, gameServerName, partyName, partyRoleId, partyRoleGroupId, gender, vipLevel);
            }
            return;
        }

        mMuMuApi.uploadGameEvent(activity,
                eventType,
                gameUserId, name, level, serverId, gameServerName, partyName, partyRoleId, partyRoleGroupId, gender, vipLevel);
    }

    /**
     * Shorter overload with the same conversion and fallback as the overload above.
     */
    @Override
    public void uploadGameEvent(Activity activity, com.obbedex.services.external.MuMuGameEventType eventType, String gameUserId, String name, String serverId, String gameServerName, String partyName)
    {
        if (enableSharedLibrary())
        {
            try
            {
                MuMuGameEventType muMuGameEventType = convert(eventType);
                mShareMuMuApi.uploadGameEvent(activity,
                        muMuGameEventType,
                        gameUserId, name, serverId, gameServerName, partyName);
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.uploadGameEvent(activity,
                        eventType,
                        gameUserId, name, serverId, gameServerName, partyName);
            }
            return;
        }

        mMuMuApi.uploadGameEvent(activity,
                eventType,
                gameUserId, name, serverId, gameServerName, partyName);
    }

    /**
     * The parameter map is passed as is, with no conversion, to whichever instance handles the
     * call.
     */
    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> params)
    {
        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.uploadGameEvent(activity, params);
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                mMuMuApi.uploadGameEvent(activity, params);
            }
            return;
        }

        mMuMuApi.uploadGameEvent(activity, params);
    }

    /**
     * Same both-instances pattern as setDebugMode.
     */
    @Override
    public void setAllowWebViewPreload(boolean enable)
    {
        mMuMuApi.setAllowWebViewPreload(enable);

        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.setAllowWebViewPreload(enable);
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();
            }
            return;
        }
    }

    /**
     * Both conditions are required. For example, if the stored flag is true but the constructor
     * could not fetch the singleton, this returns false and every call goes to the wrapped
     * instance.
     */
    @Override
    public boolean enableSharedLibrary()
    {
        return MuMuSharedClient.isEnableSharedLibrary() && mShareMuMuApi != null;
    }

    /**
     * The wrapped instance receives the callback exactly as given, including null. The shared
     * instance always receives a non-null adapter; when callback is null, that adapter drops every
     * event rather than clearing the registration.
     */
    @Override
    public void setMuMuGlobalEventCallback(@Nullable final MuMuGlobalEventCallback callback)
    {
        mMuMuApi.setMuMuGlobalEventCallback(callback);

        if (enableSharedLibrary())
        {
            try
            {
                mShareMuMuApi.setMuMuGlobalEventCallback(new com.obbedex.shared.services.external.MuMuGlobalEventCallback() {
                    @Override
                    public void onLogout(int code) {
                        if (callback != null) {
                            callback.onLogout(code);
                        }
                    }

                    @Override
                    public void isShowingSdkUI(boolean isShow) {
                        if (callback != null) {
                            callback.isShowingSdkUI(isShow);
                        }
                    }
                });
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();
            }
            return;
        }
    }

    /**
     * Returns the shared instance's feature map when enabled, or the wrapped instance's map when
     * sharing is off or the shared call throws; whatever the chosen instance returns, null
     * included, is passed back.
     */
    @Override
    public Map<String, String> clientFeature() {
        Map<String, String> rlt = null;

        if (enableSharedLibrary())
        {
            try
            {
                rlt = mShareMuMuApi.clientFeature();
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();

                rlt = mMuMuApi.clientFeature();
            }
        } else {
            rlt = mMuMuApi.clientFeature();
        }

        return rlt;
    }

    /**
     * Copies the listed fields one at a time into a new external object; any field of the shared
     * type not copied here does not reach the caller.
     */
    private MuMuLoginInfo convert(com.obbedex.shared.services.external.MuMuLoginInfo loginInfo)
    {
        MuMuLoginInfo rlt = new MuMuLoginInfo();

        rlt.setSource(loginInfo.getSource());
        rlt.setCode(loginInfo.getCode());

        rlt.setMsg(loginInfo.getMsg());
        rlt.setUid(loginInfo.getUid());
        rlt.setGameUserToken(loginInfo.getGameUserToken());

        rlt.setNickName(loginInfo.getNickName());
        rlt.setUserToken(loginInfo.getUserToken());

        rlt.setBindMobile(loginInfo.isBindMobile());
        rlt.setSetPsw(loginInfo.isSetPsw());
        rlt.setRegister(loginInfo.isRegister());
        rlt.setBindWechat(loginInfo.isBindWechat());

        return rlt;
    }

    /**
     * Maps the four known constants by identity. Any other value, including null, falls through
     * every comparison and becomes ROLE_REPORT.
     */
    private MuMuGameEventType convert(com.obbedex.services.external.MuMuGameEventType eventType)
    {
        if (eventType == com.obbedex.services.external.MuMuGameEventType.LOGIN_SUCCESS)
        {
            return MuMuGameEventType.LOGIN_SUCCESS;
        } else if(eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_CREATE_SUCCESS)
        {
            return MuMuGameEventType.ROLE_CREATE_SUCCESS;
        } else if(eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_UPGRADE)
        {
            return MuMuGameEventType.ROLE_UPGRADE;
        } else if(eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_REPORT)
        {
            return MuMuGameEventType.ROLE_REPORT;
        }

        // Default for any unmatched type: for example, a null eventType fails all four checks and
        // is reported as ROLE_REPORT.
        return MuMuGameEventType.ROLE_REPORT;
    }
}
