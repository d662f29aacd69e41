/*
 * Runs a game's anti-addiction session. init stores the app credentials and sets up the helper
 * managers, beforeRoleLogin fetches a pre-login result, and afterRoleLogin runs a role check that,
 * while play goes on and the timer is not closed, starts a repeating heartbeat that queries the
 * server again. Every server result replaces one shared info object, updates the limited-account
 * flag and the heartbeat interval, and is passed to the game's callback. Most entry points need
 * init first and log and return without it. The real-name lookup and the certification dialog
 * reuse the held pre-login result or trigger a new pre-login.
 */
package com.brimemex.fatigue.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.brimemex.fatigue.ace.OneGuardManager;
import com.brimemex.fatigue.callback.FatigueInfoCallback;
import com.brimemex.fatigue.cdkey.CdKeyManager;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.certify.callback.RealNameCallback;
import com.brimemex.fatigue.certify.CertifyLauncher;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.certify.util.CertifyUtil;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManageBaseInfoApi;
import com.brimemex.fatigue.open.IFatigueCheckCallback;
import com.brimemex.fatigue.open.IPreLoginCallback;
import com.brimemex.fatigue.open.IPreLoginServerCallback;
import com.brimemex.fatigue.open.IRoleCheckCallback;
import com.brimemex.fatigue.qrcode.QrCodeScanner;
import com.brimemex.fatigue.redeem.RedeemApi;
import com.brimemex.fatigue.redeem.RedeemDataManager;
import com.brimemex.fatigue.task.HeartbeatTask;
import com.brimemex.fatigue.task.PreLoginTask;
import com.brimemex.fatigue.task.RoleLoginTask;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.userterm.UserTermApi;

/**
 * 防沉迷平台类：实现获取/回收防沉迷平台资源、实现沉迷与非沉迷逻辑。
 */
public class FatiguePlatform {
    private static final String TAG = "FatiguePlatform";

    // SDK版本号
    private static final String SDK_VERSION = "6.3.0";

    // SDK类型值
    private static final int SDK_TYPE = 2;

    //**开始 版本信息
    private static final int PLATFORM_TYPE_DEFAULT = 1;

    //**开始 基本信息
    private Context mContext; // 上下文
    /**
     * Set from every role-check, heartbeat and pre-login result. When true, the heartbeat stops
     * after that result, and together with a cached limited-account result it lets afterRoleLogin
     * and startHeart skip the request.
     */
    private boolean mIsTimerClose; // 是否时段防沉迷
    /**
     * Seconds between beats. It is replaced by every non-null server result and reset to 5 by
     * afterRoleLogout.
     */
    private int mHeartbeatInterval = 5; // 心跳间隔时间（秒）
    //**结束 基本信息

    //**开始 游戏内部
    private boolean mInited = false; // 是否已经初始化
    /**
     * True between afterRoleLogin and afterRoleLogout. Role-check results that arrive while it is
     * false still update the stored state, but they do not reach the game or start the heartbeat.
     */
    private boolean mRoleLogined = false; // 是否登录
    /**
     * Set only when the role check allows play. onStart and onStop touch the heartbeat only while
     * it is true.
     */
    private boolean mIsContinueGame = false; // 是否续玩（续玩才开启心跳）
    //**结束 游戏内部

    //**开始 防沉迷状态
    // 游戏服务器返回防沉迷信息的回调
    private IFatigueCheckCallback mIFatigueCheckCallback = null;

    // 特殊渠道游戏服务器返回防沉迷信息的回调
    private IFatigueCheckCallback mChannelIFatigueCheckCallback = null;

    // 游戏防沉迷信息
    private FatigueManageBaseInfo mFatigueManageBaseInfo = null;

    // 预登录返回的实名认证类别（2-官方认证）
    private int mRealNameAuthCategory;
    // 非实名用户提示
    private String mWMAuthTips;
    /**
     * Computed by updateLimitState from each server result. It is one of the conditions in
     * hasCacheFatigueManageBaseInfo for reusing the stored info instead of sending a request.
     */
    private boolean mLimitedAccount;
    /**
     * Shows that a pre-login result is held, so getCertifyInfo and setCertifyIntent can use it
     * without another request. afterRoleLogout clears it.
     */
    private boolean mHasPreLogin;
    //**结束 防沉迷状态

    //**开始 AppInfo 信息
    private int mAppId = -1; // 产品ID
    /**
     * -1 and the empty key are the unset values that init logs about.
     */
    private String mAppKey = ""; // 产品KEY
    private String mAppVersion = ""; // 游戏母包版本号
    private int mChannelId = -1; // 渠道ID
    //**结束 AppInfo 信息

    //**开始 用户信息
    private String mUserId = ""; // 用户ID
    private int mServerId = -1; // 区服
    /**
     * The role id sent to the server. afterRoleLogin replaces an empty one with "0".
     */
    private String mRoleId = ""; // 角色ID
    //**结束 用户信息

    //**开始 防沉迷信息
    private boolean mIsToastFatigue = true; // 是否显示Toast信息
    //**结束 防沉迷信息

    //**开始 心跳变量
    private Handler mHandler;
    /**
     * Built on the first startHeart after each stopHeart, so it carries the user, server and role
     * values that are current at that moment.
     */
    private HeartbeatTask mHeartbeatTask = null;
    /**
     * Non-null while a beat is posted on mHandler. startHeart checks it, so a second call does not
     * post a second loop.
     */
    private Runnable mRunnable = null;
    /**
     * Decides whether results from the heartbeat task reach the game's callback. stopHeart sets it
     * to false even when a request is still in flight.
     */
    private boolean mCanHeartbeat = false; // 是否继续心跳
    //**结束 心跳变量

    /**
     * 定时器开启逻辑
     */
    private void startHeart() {
        // When the timer is closed and a limited-account result for this user is cached, the
        // cached info is reported as continueGame and no beat is scheduled.
        if (mIsTimerClose && hasCacheFatigueManageBaseInfo(mUserId)) {
            Logger.info(TAG, "startHeart hasCacheFatigueManageBaseInfo!");
            if (mIFatigueCheckCallback != null) {
                mIFatigueCheckCallback.continueGame(mFatigueManageBaseInfo);
            }
            return;
        }

        Logger.info(TAG, "startHeart");
        // Set before the task exists, so every result delivered from now on is forwarded.
        mCanHeartbeat = true;

        // 初始化任务
        if (mHeartbeatTask == null) {
            Logger.info(TAG, "startHeart newTask");
            // The task keeps the ids it was built with. A role change therefore needs stopHeart
            // first, which drops the task so a new one gets the new ids.
            mHeartbeatTask = HeartbeatTask.create(mContext, mAppVersion, SDK_VERSION, SDK_TYPE, mAppId, mAppKey, mChannelId, mUserId, mServerId, mRoleId, mIsToastFatigue, new FatigueInfoCallback() {
                // 游戏服务器返回被禁止游戏的回调
                @Override
                public void onQueryResult(FatigueManageBaseInfo bean, boolean isTimerClose) {
                    Logger.info(TAG, "startHeart fobidGame! isTimerClose=" + isTimerClose + " info=" + GsonUtil2.toJson(bean));

                    mIsTimerClose = isTimerClose;
                    // A null bean clears the limited flag but leaves the stored info and the
                    // interval as they were.
                    updateLimitState(bean);
                    // 保存防沉迷信息
                    if (bean != null) {
                        mFatigueManageBaseInfo = bean;
                        // The runnable reads this field on every reschedule, so a new interval
                        // applies from the next beat. An interval of 0 or less falls back to 5 seconds.
                        mHeartbeatInterval = bean.getNewHeartbeatInterval();

                        // 处理游戏服务器返回的防沉迷信息，禁止游戏
                        if (mCanHeartbeat && mIFatigueCheckCallback != null) {
                            // 存在极端情况：角色登出后又重新登录，需要校验userId
                            if (!TextUtils.isEmpty(mUserId) && mUserId.equals(bean.getUserId())) {
                                // A forbid result reaches the game only when it belongs to the
                                // current user. A result for a user who logged out while another
                                // logged in is dropped, though it has already been stored above.
                                mIFatigueCheckCallback.fobidGame(mFatigueManageBaseInfo);
                            }
                        }
                    }
                    // The closed timer ends the loop only after this result has been stored and
                    // reported, so the game still receives it.
                    if (isTimerClose) {
                        stopHeart();
                    }
                }

                @Override
                public void onUpdateResult(FatigueManageBaseInfo bean, boolean isTimerClose) {
                    Logger.info(TAG, "startHeart continueGame! isTimerClose=" + isTimerClose + " info=" + GsonUtil2.toJson(bean));

                    mIsTimerClose = isTimerClose;
                    updateLimitState(bean);
                    // 保存防沉迷信息
                    if (bean != null) {
                        mFatigueManageBaseInfo = bean;
                        // Same update as in the forbid path. A null bean keeps the old interval.
                        mHeartbeatInterval = bean.getNewHeartbeatInterval();
                    }

                    // 处理游戏服务器返回的防沉迷信息，允许游戏
                    if (mCanHeartbeat && mIFatigueCheckCallback != null) {
                        // No user-id check is made here, unlike the forbid path. With a null bean
                        // the game receives whatever info was held before.
                        mIFatigueCheckCallback.continueGame(mFatigueManageBaseInfo);
                    }
                    if (isTimerClose) {
                        stopHeart();
                    }
                }
            });
        }
        // 初始化Handler
        if (mHandler == null) {
            Logger.info(TAG, "startHeart newHandler");
            // A Handler built with no arguments binds to the Looper of the calling thread, so the
            // first startHeart must run on a thread that has a Looper, and every beat runs there.
            // The Handler is kept across stop and start.
            mHandler = new Handler();
        }
        // 初始化Runnable
        if (mRunnable == null) {
            Logger.info(TAG, "startHeart newRunnable");
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "心跳一次，上报服务器，" + mHeartbeatInterval + "秒后再次心跳！");
                    if (mHeartbeatTask != null) {
                        // The same task object serves every beat and is restarted before each
                        // execute.
                        mHeartbeatTask.restart();
                        mHeartbeatTask.execute();
                    }
                    // Multiplying by 1000L keeps the delay in long. With the default of 5, the
                    // next beat runs 5000 ms later. An interval of 0 or less also uses 5.
                    mHandler.postDelayed(this, (mHeartbeatInterval > 0 ? mHeartbeatInterval : 5) * 1000L);
                }
            };
            // The first beat waits the current interval as it stands, so the default of 5 gives
            // 5000 ms. The fallback to 5 for non-positive values applies only to the repeating
            // post inside run. The timer-start log is sent only when a new loop is scheduled.
            mHandler.postDelayed(mRunnable, mHeartbeatInterval * 1000L);
            // 发送eventLog
            FatigueTracker.INSTANCE.uploadTimerStart(mContext, mUserId, mServerId, mRoleId, mHeartbeatInterval);
        }
    }

    /**
     * 定时器关闭逻辑
     */
    private void stopHeart() {
        Logger.info(TAG, "stopHeart");
        // Cleared first, so a result still arriving from the old task is stored but not forwarded
        // to the game.
        mCanHeartbeat = false;

        // 重置任务
        mHeartbeatTask = null;
        // Dropping the task above makes the next startHeart build a new one. Nulling the runnable
        // lets startHeart schedule again. The stop log is sent only when a loop existed, so a
        // repeated stopHeart logs once.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;

            //发送eventLog
            FatigueTracker.INSTANCE.uploadTimerStop(mContext, mUserId, mServerId, mRoleId, mHeartbeatInterval);
        }
    }

    /**
     * 「必需接入」App 界面在前台时调用
     */
    public void onStart() {
        Logger.info(TAG, "onStart");

        // The lifecycle is passed on to OneGuardManager whatever the login state.
        OneGuardManager.getInstance().onStart();

        // 续玩后才开启心跳
        if (mIsContinueGame) {
            // Before the role check has allowed play, coming to the foreground starts nothing.
            startHeart();
        }
    }

    /**
     * 「必需接入」App 界面隐藏到后台，或关闭时调用
     */
    public void onStop() {
        Logger.info(TAG, "onStop");
        OneGuardManager.getInstance().onStop();

        // 续玩后才需要停止心跳
        if (mIsContinueGame) {
            // Going to the background stops the loop and drops the task. The next onStart builds
            // both again.
            stopHeart();
        }
    }

    /////***************** 公共API  *******************////////

    /**
     * 返回防沉迷信息
     * 未初始化时返回空的防沉迷信息
     *
     * @return
     */
    public FatigueManageBaseInfo getFatigueManageBaseInfo2() {
        // Before init this returns an empty object, never null.
        if (!mInited) {
            Logger.info(TAG, "未调用初始化接口!");
            return new FatigueManageBaseInfo();
        }

        // After init this is null only after clearFatigueManageBaseInfo. A pass default is then
        // built for the current user and app id, and it is not stored.
        if (mFatigueManageBaseInfo == null){
            FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(mUserId ,String.valueOf(mAppId),"0.0.0.0");
            return fatigueManageBaseInfo;
        }
        return mFatigueManageBaseInfo;
    }

    /**
     * 删除防沉迷信息
     */
    public void clearFatigueManageBaseInfo() {
        Logger.info(TAG, "FatiguePlatform clearFatigueManageBaseInfo");
        // Dropping the info also makes getCertifyInfo and setCertifyIntent run a new pre-login,
        // because they need both mHasPreLogin and held info.
        mFatigueManageBaseInfo = null;
        // Without the stop, the next heartbeat result would store info again.
        if (mCanHeartbeat) {
            stopHeart();
        }
    }

    /**
     * 初始化防沉迷服务
     */
    public void init(Context context, String appVersion, int AppId, String AppKey, int channelId, boolean isToastFatigue, IFatigueCheckCallback fatigueCheckCallback) {
        int infoAppId = SdkInfoReader.getAppId(context);
        String infoAppKey = SdkInfoReader.getAppKey(context);

        // The values read from the SDK info replace the caller's app id and key only when both are
        // usable. For example, an info app id of 0 keeps the arguments.
        if (infoAppId > 0 && !TextUtils.isEmpty(infoAppKey)) {
            Logger.info(TAG, "init set infoSync appInfo.");
            AppId = infoAppId;
            AppKey = infoAppKey;
        }
        // Every helper manager gets the resolved id and key before the fields below are set.
        UserTermApi.INSTANCE.init(context, AppId, AppKey, channelId);

        RedeemApi.getInstance().init(AppId, AppKey, channelId);

        RedeemDataManager.getInstance().init(AppId, AppKey);

        // 二维码扫码器需要提前传入appid和appkey
        QrCodeScanner.getInstance().setParams(AppId, AppKey);

        OneGuardManager.getInstance().init(context, AppId, AppKey);

        // 保存游戏防沉迷状态回调
        mIFatigueCheckCallback = fatigueCheckCallback;

        mAppId = AppId;
        mAppKey = AppKey;
        mAppVersion = appVersion;
        mChannelId = channelId;
        mIsToastFatigue = isToastFatigue;


        // 检测参数
        if (-1 == AppId || TextUtils.isEmpty(AppKey) || -1 == mChannelId) {
            // The check only logs. init still finishes and marks itself done with these values.
            Logger.info(TAG, "mAppId、mAppKey or mChannelId cannot be null!");
        }

        Logger.info(TAG, "init appVersion=" + appVersion + " appId=" + AppId + " channelId=" + channelId + " isHasToast=" + isToastFatigue);

        FatigueTracker.INSTANCE.init(context, AppId, channelId);

        // 初始化，标志为true
        mInited = true;

        // 保存初始化的防沉迷信息
        mFatigueManageBaseInfo = new FatigueManageBaseInfo();
        // Info from any earlier session is replaced by this object, which carries only the app id.
        // getFatigueManageBaseInfo2 returns it until a server result arrives.
        mFatigueManageBaseInfo.setAppId((long)AppId);

        com.brimemex.fatigue.net.DomainConfig.initFatigueDomain(context);
    }

    public void beforeRoleLogin(Context context, String userId, IPreLoginCallback preLoginCallback) {
        // Before init the caller's callback is never called.
        if (!mInited) {
            Logger.info(TAG, "未调用初始化接口!");
            return;
        }

        // Server and role are passed as empty strings because only the user is known before the
        // role logs in.
        OneGuardManager.getInstance().setGameInfo(userId, "" , "");

        Logger.info(TAG, "beforeRoleLogin userId=" + userId);
        // A limited-account result already cached for this user is returned without a request.
        // Unlike afterRoleLogin, this shortcut does not depend on mIsTimerClose.
        if (hasCacheFatigueManageBaseInfo(userId)) {
            Logger.info(TAG, "beforeRoleLogin hasCacheFatigueManageBaseInfo!");
            preLoginCallback.getFatigueManageBaseInfo(mFatigueManageBaseInfo);
            return;
        }

        try {
            // preLoginCallback is called without a null check on the cache path and in the server
            // callback. Only the catch path allows null.
            PreLoginTask.create(context, mAppVersion, SDK_VERSION, SDK_TYPE, mAppId, mAppKey, mChannelId, userId, new IPreLoginServerCallback() {
                @Override
                public void getFatigueManageBaseInfo(FatigueManageBaseInfo bean, boolean isTimerClose) {
                    Logger.info(TAG, "beforeRoleLogin isTimerClose=" + isTimerClose + " info=" + GsonUtil2.toJson(bean));

                    mIsTimerClose = isTimerClose;

                    // 保存预登录防沉迷信息
                    if (bean != null) {
                        // Only a non-null result counts as a pre-login. Otherwise
                        // mRealNameAuthCategory and mWMAuthTips keep their previous values.
                        mHasPreLogin = true;
                        // 实名认证类别与非实名用户提示
                        mRealNameAuthCategory = bean.getRealNameAuthCategory();
                        mWMAuthTips = bean.getWmAuthTips();
                        mFatigueManageBaseInfo = bean;
                        mHeartbeatInterval = bean.getNewHeartbeatInterval();
                    }

                    // When bean is null this passes whatever info was held before, for example the
                    // appId-only object from init, and mHasPreLogin stays unchanged.
                    preLoginCallback.getFatigueManageBaseInfo(mFatigueManageBaseInfo);
                    // The limit flag is updated after the caller has been called back, so code
                    // inside that callback still sees the previous flag.
                    updateLimitState(bean);
                }
            }).execute();
        } catch (Exception e) {
            // If building or starting the task throws, the caller gets a pass default with an
            // empty request ip, and the stored info and flags are left unchanged.
            Logger.printException(e);

            if (preLoginCallback != null){
                preLoginCallback.getFatigueManageBaseInfo(
                        FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(userId, String.valueOf(mAppId), ""));
            }
        }
    }

    /**
     * 根据公民类型和账户类型更新受限账户状态
     *
     * @param bean
     */
    private void updateLimitState(FatigueManageBaseInfo bean) {
        // A missing result counts as not limited.
        if (bean == null) {
            mLimitedAccount = false;
            return;
        }
        // For example, civicType 1 with accountType 1 is limited, civicType 1 with accountType 2
        // is not, and civicType 2 is limited for any account type.
        if ((bean.getCivicType() == 1 && bean.getAccountType() == 1) || (bean.getCivicType() == 2)) {
            mLimitedAccount = true;
        } else {
            mLimitedAccount = false;
        }
    }

    /**
     * 角色登录游戏调用此方法
     *
     * @param userId
     * @param serverId
     * @param roleId
     */
    public void afterRoleLogin(Context context, String userId, int serverId, String roleId, IRoleCheckCallback roleCheckCallback) {
        if (!mInited) {
            Logger.info(TAG, "未调用初始化接口!");
            return;
        }
        OneGuardManager.getInstance().setGameInfo(userId , roleId , String.valueOf(serverId));

        if (mRoleLogined) {
            // A second login without a logout first logs out the previous role while the fields
            // still hold its ids, so its logout log and timer stop use the old values.
            afterRoleLogout();
        }
        mRoleLogined = true;
        // Kept for later tracking logs, such as those sent from afterRoleLogout, stopHeart and
        // channelFatigue.
        mContext = context;
        mUserId = userId;
        mServerId = serverId;
        mRoleId = roleId;
        Logger.info(TAG, "afterRoleLogin userId=" + userId + " serverId=" + serverId + " roleId=" + mRoleId);

        if (TextUtils.isEmpty(mRoleId)) {
            // roleId为空时使用默认值，避免查询防沉迷出错
            mRoleId = "0";
            // The warning and the login upload at the end use the roleId argument as given. Only
            // the server check and the heartbeat use the "0" default.
            Logger.warn(TAG, "afterRoleLogin roleId is null: " + roleId + ", mRoleId=" + mRoleId);
        }

        // Both a closed timer and a cached limited-account result for this user are needed. Play
        // is then allowed at once, mIsContinueGame stays false and no heartbeat starts.
        if (mIsTimerClose && hasCacheFatigueManageBaseInfo(userId)) {
            Logger.info(TAG, "afterRoleLogin hasCacheFatigueManageBaseInfo!");
            roleCheckCallback.continueGame();
            return;
        }

        // 检测角色登录防沉迷
        RoleLoginTask.create(context, mAppVersion, SDK_VERSION, SDK_TYPE, mAppId, mAppKey, mChannelId, userId, serverId, mRoleId, mIsToastFatigue, new FatigueInfoCallback() {
            // 游戏服务器返回该防沉迷被禁止游戏
            @Override
            public void onQueryResult(FatigueManageBaseInfo bean, boolean isTimerClose) {
                Logger.info(TAG, "afterRoleLogin fobidGame! isTimerClose=" + isTimerClose + " info=" + GsonUtil2.toJson(bean));
                mIsTimerClose = isTimerClose;
                updateLimitState(bean);
                // 保存防沉迷信息
                if (bean != null) {
                    mFatigueManageBaseInfo = bean;
                    mHeartbeatInterval = mFatigueManageBaseInfo.getNewHeartbeatInterval();
                }
                // A result that arrives after logout leaves mRoleLogined false, so the game is not
                // told and no heartbeat starts. The stored info and flags are still updated above.
                if (mRoleLogined) {
                    // 处理游戏服务器返回的防沉迷信息，禁止游戏
                    roleCheckCallback.fobidGame();
                    // On the forbid path the heartbeat can start too, but mIsContinueGame is not
                    // set there.
                    if (!isTimerClose) {
                        // 开始定时器
                        startHeart();
                    }
                }
            }

            // 游戏服务器返回该防沉迷允许继续游戏
            @Override
            public void onUpdateResult(FatigueManageBaseInfo bean, boolean isTimerClose) {
                Logger.info(TAG, "afterRoleLogin continueGame! isTimerClose=" + isTimerClose + " info=" + GsonUtil2.toJson(bean));
                mIsTimerClose = isTimerClose;
                updateLimitState(bean);
                // 保存防沉迷信息
                if (bean != null) {
                    mFatigueManageBaseInfo = bean;
                    mHeartbeatInterval = mFatigueManageBaseInfo.getNewHeartbeatInterval();
                }
                if (mRoleLogined) {
                    // 处理游戏服务器返回的防沉迷信息，允许游戏
                    mIsContinueGame = true; // 允许开始心跳
                    roleCheckCallback.continueGame();
                    if (!isTimerClose) {
                        // 开始定时器
                        startHeart();
                    }
                }
            }
        }).execute();

        // 上报游戏登录日志
        FatigueTracker.INSTANCE.uploadRoleLogin(context, userId, serverId, roleId);
    }

    /**
     * 角色登出游戏调用
     */
    public void afterRoleLogout(){
        // Resets the per-role state. The stored info, ids and context are kept, but with
        // mLimitedAccount false, hasCacheFatigueManageBaseInfo returns false until a new result
        // sets the flag again.
        mRoleLogined = false;
        mIsContinueGame = false;
        mHasPreLogin = false;
        mLimitedAccount = false;
        // Back to the default, so the next session's first beat waits 5 seconds unless a server
        // result changes it.
        mHeartbeatInterval = 5;

        // Runs on every logout even when no loop exists. stopHeart then only clears its flag and
        // task.
        stopHeart();
        // Only afterRoleLogin sets mContext, so a logout before any role login skips the log.
        if (mContext != null) {
            FatigueTracker.INSTANCE.uploadRoleLogout(mContext, mUserId, mServerId, mRoleId);
        } else {
            Logger.info(TAG, "afterRoleLogout mContext null.");
        }
    }

    private boolean hasCacheFatigueManageBaseInfo(String userId){
        // Example: the account is limited and info is held, but userId "u1" against stored user
        // "u2" gives false, so the caller sends a request.
        return mLimitedAccount && mFatigueManageBaseInfo != null && !TextUtils.isEmpty(userId) && userId.equals(mFatigueManageBaseInfo.getUserId());
    }

    /**
     * 获取实名信息
     *
     * @param userId
     * @param channelId             当前渠道id
     * @param getCertifyInfoCallback 通过回调返回给游戏方的监听类
     */
    public void getCertifyInfo(Context context, String userId, final int channelId, final IGetCertifyInfoCallback getCertifyInfoCallback) {
        // A null callback ends the call before any pre-login request is made.
        if (getCertifyInfoCallback == null) {
            Logger.info(TAG, "CertifyUtil getCertifyInfo callback cannot be null!");
            return;
        }
        Logger.info(TAG, "getCertifyInfo userId=" + userId + " channelId=" + channelId);

        // 是否预登录
        Logger.info(TAG, "getCertifyInfo mHasPreLogin=" + mHasPreLogin);
        // A held pre-login result is reused without a request.
        if (mHasPreLogin && mFatigueManageBaseInfo != null) {
            Logger.info(TAG, "getCertifyInfo info=" + GsonUtil2.toJson(mFatigueManageBaseInfo));
            lookupCertifyInfo(channelId, mFatigueManageBaseInfo, getCertifyInfoCallback);
        } else {
            // Clearing the flag turns off the cache shortcut in beforeRoleLogin. A new pre-login
            // request is then sent, and it refreshes mRealNameAuthCategory, which
            // lookupCertifyInfo reads.
            mLimitedAccount = false;
            // 调用预登录接口, 再走渠道校验
            this.beforeRoleLogin(context, userId, new IPreLoginCallback() {
                @Override
                public void getFatigueManageBaseInfo(FatigueManageBaseInfo bean) {
                    // Set even when the request failed and a default was passed, so the next call
                    // reuses the held info without asking again.
                    mHasPreLogin = true;
                    Logger.info(TAG, "getCertifyInfo info=" + GsonUtil2.toJson(bean));
                    // beforeRoleLogin passes the held info, the cached info or a default, so the
                    // channel branch runs only when that turned out to be null.
                    if (bean != null) {
                        // 走校正用户，非校正用户，渠道登录验证
                        lookupCertifyInfo(channelId, bean, getCertifyInfoCallback);
                    } else {
                        // 不走校正用户，非校正用户，渠道登录验证
                        lookupChannelCertifyInfo(channelId, getCertifyInfoCallback);
                    }
                }
            });
        }
    }

    /**
     * 调自己的接口查询实名信息
     *
     * @param channelId
     * @param bean
     * @param getCertifyInfoCallback
     */
    private void lookupCertifyInfo(int channelId, FatigueManageBaseInfo bean, IGetCertifyInfoCallback getCertifyInfoCallback) {
        // The checks run in order. realUser 1 reports 1 whatever the category. Otherwise category
        // 2 reports 0 without asking the channel. Any other category, for example 0, asks the
        // channel. The category comes from the last pre-login, not from bean.
        if (bean.getRealUser() == 1) {
            Logger.info(TAG, "lookupCertifyInfo IS_CERTIFY");
            getCertifyInfoCallback.getCertifyInfo(1, "用户已实名");
        } else if (mRealNameAuthCategory == 2) {
            Logger.info(TAG, "lookupCertifyInfo OFFICIAL_CERTIFY");
            getCertifyInfoCallback.getCertifyInfo(0, "用户未实名");
        } else {
            lookupChannelCertifyInfo(channelId, getCertifyInfoCallback);
        }
    }

    /**
     * 调渠道接口查询实名信息
     *
     * @param channelId
     * @param getCertifyInfoCallback
     */
    private void lookupChannelCertifyInfo(int channelId, final IGetCertifyInfoCallback getCertifyInfoCallback) {
        Logger.info(TAG, "lookupCertifyInfo CHANNEL_CERTIFY");
        CertifyUtil.getCertifyInfo(new IGetCertifyInfoCallback() {
            @Override
            public void getCertifyInfo(int type, String msg) {
                // The caller is told first, then the type is stored as realUser on the held info.
                // A channel answer of 1 therefore lets the next lookupCertifyInfo on the held info
                // answer directly.
                if (getCertifyInfoCallback != null) {
                    getCertifyInfoCallback.getCertifyInfo(type, msg);
                }
                if (mFatigueManageBaseInfo != null) {
                    mFatigueManageBaseInfo.setRealUser(type);
                }
            }
        });
    }

    /**
     * 设置实名认证
     * 老虎渠道直接走渠道实名，其余根据预登录信息拉起实名弹窗
     *
     * @param userId
     * @param channelId
     * @param channelToken
     * @param getCertifyIntentCallback
     */
    public void setCertifyIntent(Context context, String userId, final int channelId, final String channelToken, final ISetCertifyIntentCallback getCertifyIntentCallback) {
        if (getCertifyIntentCallback == null) {
            Logger.info(TAG, "setCertifyIntent callback cannot be null!");
            return;
        }
        // The token itself is never logged. Only whether it is present shows, as "***".
        Logger.info(TAG, "setCertifyIntent userId=" + userId + " channelId=" + channelId + " oneToken=" + (TextUtils.isEmpty(channelToken) ? "" : "***"));

        // Channel 9 skips the pre-login and the auth-category check entirely.
        if (channelId == 9) {
            // 老虎渠道调渠道实名
            Logger.info(TAG, "setCertifyIntent laohu!");
            CertifyUtil.setCertifyIntent(channelId, getCertifyIntentCallback);
            return;
        }

        // 是否预登录
        Logger.info(TAG, "setCertifyIntent mHasPreLogin=" + mHasPreLogin);
        // A held pre-login result is reused without a request.
        if (mHasPreLogin && mFatigueManageBaseInfo != null) {
            Logger.info(TAG, "setCertifyIntent info=" + GsonUtil2.toJson(mFatigueManageBaseInfo));
            // 走校正用户，非校正用户，渠道登录验证
            launchCertifyDialog(context, mFatigueManageBaseInfo, userId, channelToken, channelId, getCertifyIntentCallback);
        } else {
            // Same reason as in getCertifyInfo: the cache shortcut in beforeRoleLogin is turned
            // off so a fresh pre-login result is fetched.
            mLimitedAccount = false;
            // 调用预登录接口, 再走渠道校验
            this.beforeRoleLogin(context, userId, new IPreLoginCallback() {
                @Override
                public void getFatigueManageBaseInfo(FatigueManageBaseInfo bean) {
                    // As in getCertifyInfo, this is set even when only a default came back.
                    mHasPreLogin = true;
                    Logger.info(TAG, "setCertifyIntent info=" + GsonUtil2.toJson(bean));
                    if (bean != null) {
                        launchCertifyDialog(context, bean, userId, channelToken, channelId, getCertifyIntentCallback);
                    } else {
                        // 不走校正用户，非校正用户，渠道登录验证
                        CertifyUtil.setCertifyIntent(channelId, getCertifyIntentCallback);
                    }
                }
            });
        }
    }

    /**
     * 拉起实名弹窗
     *
     * @param bean
     * @param userId
     * @param channelId
     * @param channelToken
     * @param getCertifyIntentCallback
     */
    private void launchCertifyDialog(Context context, FatigueManageBaseInfo bean, String userId, String channelToken, int channelId, ISetCertifyIntentCallback getCertifyIntentCallback) {
        Logger.info(TAG, "launchCertifyDialog realNameAuthCategory=" + mRealNameAuthCategory);
        // The category from the last pre-login decides the flow. Category 2 opens the dialog here,
        // and anything else uses the channel flow.
        if (mRealNameAuthCategory == 2) {
            Logger.info(TAG, "launchCertifyDialog OFFICIAL_CERTIFY");
            // The notice for unverified users from the pre-login is handed to the dialog.
            CertifyLauncher.launch(context, mAppVersion, SDK_VERSION, SDK_TYPE, mAppId, mAppKey, channelId, userId, channelToken, mWMAuthTips, getCertifyIntentCallback, new RealNameCallback() {
                @Override
                public void onResult(int code, String msg, FatigueManageBaseInfo queryCertifyBean) {
                    Logger.info(TAG, "launchCertifyDialog code=" + code + " message=" + msg + " info=" + GsonUtil2.toJson(queryCertifyBean));
                    // Only code 0 with both a returned result and held info copies the data.
                    // Status is set to 0 and five real-name fields are copied. mLimitedAccount is
                    // not recomputed here, so it keeps its value until the next server result.
                    if (code == 0 && queryCertifyBean != null && mFatigueManageBaseInfo != null) {
                        // 实名认证成功，同步实名相关字段
                        mFatigueManageBaseInfo.setStatus(0);
                        mFatigueManageBaseInfo.setRealUser(queryCertifyBean.getRealUser());
                        mFatigueManageBaseInfo.setCivicType(queryCertifyBean.getCivicType());
                        mFatigueManageBaseInfo.setAge(queryCertifyBean.getAge());
                        mFatigueManageBaseInfo.setGender(queryCertifyBean.getGender());
                        mFatigueManageBaseInfo.setAccountType(queryCertifyBean.getAccountType());
                    }
                }
            });
        } else {
            Logger.info(TAG, "launchCertifyDialog CHANNEL_CERTIFY");
            CertifyUtil.setCertifyIntent(channelId, getCertifyIntentCallback);
        }
    }

    /**
     * openCdkeyCertify
     *
     * @param userId             用户ID
     * @param token              用户token
     * @param serverId           服务器ID
     * @param openCertifyBackcall 兑换码回调
     */
    public void openCdkeyCertify(Context context, String userId, String token, int serverId, final IOpenCdkeyCetifyCallback openCertifyBackcall) {
        // userId and token appear only in this log line. CdKeyManager receives the app id, server
        // id and key.
        Logger.info(TAG, "FatiguePlatform openCdkeyCertify userId=" + userId + " token=" + (TextUtils.isEmpty(token) ? "" : "***") + ", serverId=" + serverId);
        CdKeyManager.INSTANCE.openCdKeyCertify(context, mAppId, serverId, mAppKey, openCertifyBackcall);
    }


    /**
     * @deprecated 特殊渠道服务器返回防沉迷信息，调用此方法，处理防沉迷相关UI
     */
    @Deprecated
    public void channelFatigue(int fobidGame, int breakLimits, String limitContent, String channelInstructions) {
        Logger.info(TAG, "FatiguePlatform channelFatigue status="+fobidGame+" bannedType="+breakLimits+" breakNotice="+limitContent+" breakNotice="+channelInstructions);

        // 开发者未设置回调，防沉迷不生效
        if (mChannelIFatigueCheckCallback == null && mIFatigueCheckCallback == null){
            // With neither callback set, nothing is stored or reported.
            Logger.info(TAG, "FatiguePlatform channelFatigue callback == null");
            Logger.info(TAG, "Please invoke method setFatigueCheckForSpecialChannels.");

            return;
        }

        String requestIp = mFatigueManageBaseInfo != null ? mFatigueManageBaseInfo.getRequestIp() : "0.0.0.0";

        // 模拟服务端返回参数
        if (fobidGame == 1) {
            // fobidGame
            mFatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(mUserId ,String.valueOf(mAppId),requestIp,limitContent);
        } else {
            // continueGame
            mFatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(mUserId ,String.valueOf(mAppId), requestIp);
        }

        // 渠道回调参数设置
        mFatigueManageBaseInfo.setBannedType(breakLimits);
        // Both banned-type setters get the same channel value.
        mFatigueManageBaseInfo.setMBannedType(breakLimits);


        // Reason and notice are overwritten only when they are non-empty. Otherwise the values set
        // by the default builder stay.
        if (!TextUtils.isEmpty(limitContent)) {
            mFatigueManageBaseInfo.setBannedReason(limitContent);
            mFatigueManageBaseInfo.setMBannedReason(limitContent);
        }
        if (!TextUtils.isEmpty(channelInstructions)) {
            mFatigueManageBaseInfo.setBreakNotice(channelInstructions);
            mFatigueManageBaseInfo.setMBreakNotice(channelInstructions);
        }

        if (fobidGame == 1){
            Logger.info(TAG, "FatiguePlatform channelFatigue forbidGame");
            // The channel callback takes priority. The main callback is used only when no channel
            // callback is set.
            if (mChannelIFatigueCheckCallback != null) {
                Logger.info(TAG, "channelFatigue mChannelIFatigueCheckCallback fobidGame");
                mChannelIFatigueCheckCallback.fobidGame(mFatigueManageBaseInfo);
            } else if (mIFatigueCheckCallback != null) {
                Logger.info(TAG, "channelFatigue mIFatigueCheckCallback fobidGame");
                mIFatigueCheckCallback.fobidGame(mFatigueManageBaseInfo);
            }

            // 发送通知日志
            if (mContext != null){
                // The notify log is sent only on the forbid path and only once afterRoleLogin has
                // set a context.
                FatigueTracker.INSTANCE.uploadNotify(mContext, mUserId, mServerId, mRoleId, mFatigueManageBaseInfo.getBannedType(), mFatigueManageBaseInfo.getBannedReason(), mFatigueManageBaseInfo.getRealUser(), mFatigueManageBaseInfo.getAccountType());
            } else {
                Logger.info(TAG, "FatiguePlatform channelFatigue forbidGame mContext null.");
            }
        }else {
            Logger.info(TAG, "FatiguePlatform channelFatigue continueGame");
            if (mChannelIFatigueCheckCallback != null) {
                Logger.info(TAG, "channelFatigue mChannelIFatigueCheckCallback continueGame");
                mChannelIFatigueCheckCallback.continueGame(mFatigueManageBaseInfo);
            } else if (mIFatigueCheckCallback != null) {
                Logger.info(TAG, "channelFatigue mIFatigueCheckCallback continueGame");
                mIFatigueCheckCallback.continueGame(mFatigueManageBaseInfo);
            }
        }
    }

    /**
     * 配置渠道防沉迷需要的回调方法
     *
     * @param fatigueCheckCallback
     */
    public void setChannelFatigueCallback(IFatigueCheckCallback fatigueCheckCallback) {
        // A null argument is ignored, so this method cannot clear a callback once it is set.
        if (fatigueCheckCallback != null) {
            mChannelIFatigueCheckCallback = fatigueCheckCallback;
        }
    }

    public void setCdkeyCertifyEnabled(boolean enabled){
        // Only the CdKeyManager log flag is set from this value.
        CdKeyManager.INSTANCE.setLogEnabled(enabled);
    }
}
