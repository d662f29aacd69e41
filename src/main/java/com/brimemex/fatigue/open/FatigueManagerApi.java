/*
 * Gives callers one enum-held instance that forwards each call to a single FatiguePlatform. Every
 * forwarding method except getFatigueManageBaseInfo posts its work to a Handler on the main
 * looper, so the platform is driven from the main thread in the order the calls were posted, and
 * each method returns before its work runs. getFatigueManageBaseInfo instead reads synchronously
 * on the caller's thread, so right after init or clear it may not yet reflect work that is still
 * queued.
 */
package com.brimemex.fatigue.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.core.FatiguePlatform;
import com.brimemex.fatigue.util.Logger;

public enum FatigueManagerApi {
    //  单例对象
    INSTANCE;

    /**
     * Since the enum has one constant, this is the only FatiguePlatform created here, and every
     * call shares its state.
     */
    private FatiguePlatform mFatiguePlatform = new FatiguePlatform();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread made the
     * call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void afterRoleLogin(final Context context, final String accessKey, final int subChannelId, final String gameKey, final IRoleCheckCallback iRoleCheckCallback) {
        // The arguments are captured as finals in the runnable, so the passed context stays
        // referenced until the main thread runs it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.afterRoleLogin(context, accessKey, subChannelId, gameKey, iRoleCheckCallback);
            }
        });
    }

    public void afterRoleLogout() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.afterRoleLogout();
            }
        });

    }

    public void beforeRoleLogin(final Context context, final String accessKey, final IPreLoginCallback preLoginCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.beforeRoleLogin(context, accessKey, preLoginCallback);
            }
        });

    }

    //  渠道控制防沉迷通知 已废弃
    @Deprecated
    void channelFatigue(final int userStatus, final int rateType, final String breakNotice, final String nightNotice) {
        // This log runs at once on the caller's thread, while the log inside run marks when the
        // queued work actually starts; the method is package-private.
        Logger.debug("FatiguePlatform", "FatigueManagerApi channelFatigue status=" + userStatus + " bannedType=" + rateType + " breakNotice=" + breakNotice + " breakNotice=" + nightNotice);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("FatiguePlatform", "FatigueManagerApi channelFatigue run");
                mFatiguePlatform.channelFatigue(userStatus, rateType, breakNotice, nightNotice);
            }
        });
    }

    public void clearFatigueManageBaseInfo() {
        Logger.debug("FatiguePlatform", "FatigueManagerApi clearFatigueManageBaseInfo");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("FatiguePlatform", "FatigueManagerApi clearFatigueManageBaseInfo handler");
                mFatiguePlatform.clearFatigueManageBaseInfo();
            }
        });
    }

    public void getCertifyInfo(final Context context, final String accessKey, final int subChannelId, final IGetCertifyInfoCallback iGetCertifyInfoCallback) {
        Logger.debug("FatiguePlatform", "FatigueManagerApi getCertifyInfo userId=" + accessKey + " channelId=" + subChannelId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("FatiguePlatform", "FatigueManagerApi getCertifyInfo");
                mFatiguePlatform.getCertifyInfo(context, accessKey, subChannelId, iGetCertifyInfoCallback);
            }
        });
    }

    public FatigueManageBaseInfo getFatigueManageBaseInfo() {
        // Not posted: the value comes straight from the platform on the calling thread.
        return mFatiguePlatform.getFatigueManageBaseInfo2();
    }

    public void init(final Context context, final String accessKey, final int subChannelId, final String gameKey, final int debug, final IFatigueCheckCallback iFatigueCheckCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // This overload fixes forcedUseMiitOaid to false and passes debug in the position
                // the other overload uses for listenRecord.
                mFatiguePlatform.init(context, accessKey, subChannelId, gameKey, debug, false, iFatigueCheckCallback);
            }
        });
    }

    public void init(final Context context, final String uid, final int subChannelId, final String dfgaUdid, final int listenRecord, final boolean forcedUseMiitOaid, final IFatigueCheckCallback iFatigueCheckCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every argument passes straight through, including the caller's forcedUseMiitOaid
                // choice.
                mFatiguePlatform.init(context, uid, subChannelId, dfgaUdid, listenRecord, forcedUseMiitOaid, iFatigueCheckCallback);
            }
        });
    }

    public void onStart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // onStart and onStop are queued like the other calls, so they keep their order
                // relative to earlier init or login calls.
                mFatiguePlatform.onStart();
            }
        });
    }

    public void onStop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.onStop();
            }
        });
    }

    public void openCdkeyCertify(final Context context, final String accessKey, final String certifyKey, final int contextType,
                                 final IOpenCdkeyCetifyCallback openCdkeyCetifyCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFatiguePlatform.openCdkeyCertify(context, accessKey, certifyKey, contextType, openCdkeyCetifyCallback);
            }
        });
    }

    public void setCertifyIntent(final Context context, final String accessKey, final int subChannelId, final String gameKey,
                                 final ISetCertifyIntentCallback iSetCertifyIntentCallback) {
        Logger.debug("FatiguePlatform", "FatigueManagerApi setCertifyIntent userId=" + accessKey + " channelId=" + subChannelId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("FatiguePlatform", "FatigueManagerApi setCertifyIntent handler");
                mFatiguePlatform.setCertifyIntent(context, accessKey, subChannelId, gameKey, iSetCertifyIntentCallback);
            }
        });
    }

    //  设置渠道专用防沉迷回调
    public void setFatigueCheckForSpecialChannels(final IFatigueCheckCallback iFatigueCheckCallback) {
        Logger.debug("FatiguePlatform", "setFatigueCheckForSpecialChannels iFatigueCheckCallback");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is registered only when this runnable runs, after any work already
                // queued on the main thread.
                mFatiguePlatform.setChannelFatigueCallback(iFatigueCheckCallback);
            }
        });
    }

    public void setShowActivationResultToast(final boolean isEnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The public toast flag is forwarded as the platform's cdkey certify enabled
                // setting.
                mFatiguePlatform.setCdkeyCertifyEnabled(isEnable);
            }
        });
    }
}
