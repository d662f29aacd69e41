/*
 * Bridges a channel's calls to MuMuApi and broadcasts each translated result to every registered
 * HubAction. init must run first: it stores the Application, installs the global logout and UI
 * callback, then starts SDK setup. Two fields carry state between calls: uid is set by a
 * successful login, cleared on logout and sent with each game event; lastRole is the latest
 * uploaded game event, from which pay takes its server and role ids.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.util.SdkInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 渠道接入层：把渠道的调用转给账号/支付 SDK（MuMuApi），结果转为 HubAction 回调交给所有已注册者。
 * 结果码：0 成功，9002 用户取消，9003 失败。
 */
public final class Api {

    private static final String TAG = "YofunApi";

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_CANCEL = 9002;
    private static final int CODE_FAIL = 9003;

    // MuMuLoginInfo 的取消码与 PayResult 的成功、取消码
    private static final int MUMU_LOGIN_CANCEL = 1;
    private static final int MUMU_PAY_SUCCESS = 1;
    private static final int MUMU_PAY_CANCELED = 3;

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final Api INSTANCE = new Api();

    /**
     * Copy-on-write, so each loop iterates a snapshot; an action may register or unregister from
     * inside a callback without a ConcurrentModificationException, and the change applies from the
     * next dispatch.
     */
    private final List<HubAction> actions = new CopyOnWriteArrayList<>();
    /**
     * Null until init; ErrorCodeHandler checks for that.
     */
    private Application application;
    private String uid = "";
    /**
     * Null until the first uploadGameEventInfo; pay then sends empty server and role ids.
     */
    private GameEventInfo lastRole;

    private Api() {
    }

    public static Api getInstance() {
        return INSTANCE;
    }

    public Context getApplication() {
        return application;
    }

    /**
     * Null is ignored and contains uses equals, so an action equal to one already present is not
     * added twice.
     */
    public void register(HubAction action) {
        if (action != null && !actions.contains(action)) {
            actions.add(action);
        }
    }

    public void unregister(HubAction action) {
        actions.remove(action);
    }

    /**
     * 账号 SDK 的注销（含切换账号、用户中心退出）与界面显隐经全局回调转给 onLogout、onIsShowingSdkUi
     */
    public void init(Activity activity) {
        Lgs.v(TAG, "init", SdkInfo.getName(), SdkInfo.getVersion());
        application = activity.getApplication();
        MuMuApi.setYofunChannel(activity, SdkInfo.getName());
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout(int code) {
                // uid is cleared before the actions run, so game events uploaded from then on
                // carry an empty uid.
                uid = "";
                for (HubAction action : actions) {
                    action.onLogout(code);
                }
            }

            @Override
            public void isShowingSdkUI(boolean isShowing) {
                for (HubAction action : actions) {
                    action.onIsShowingSdkUi(isShowing);
                }
            }
        });
        MuMuApi.getInstance().init(activity, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                dispatchInit(CODE_SUCCESS, "");
            }

            @Override
            public void onPrivacyResult(boolean agreed) {
                // 同意后账号 SDK 继续初始化，拒绝则不再有结果
                if (!agreed) {
                    dispatchInit(CODE_CANCEL, "privacy rejected");
                }
            }

            @Override
            public void onFailed() {
                dispatchInit(CODE_FAIL, "init failed");
            }
        });
    }

    /**
     * Shared by all three init outcomes, so each is logged before being broadcast.
     */
    private void dispatchInit(int code, String msg) {
        Lgs.v(TAG, "onInit", code, msg);
        for (HubAction action : actions) {
            action.onInit(code, msg);
        }
    }

    /**
     * onSplash goes out as soon as splash returns, with no result code.
     */
    public void displayChannelLogo(Activity activity, int type, Object extra) {
        MuMuApi.getInstance().splash(activity);
        for (HubAction action : actions) {
            action.onSplash();
        }
    }

    public void login(Activity activity) {
        MuMuApi.getInstance().login(activity, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                // For example SDK code 0 gives 0, 1 gives 9002, and 5 gives 9003.
                int code = info.getCode() == 0 ? CODE_SUCCESS : info.getCode() == MUMU_LOGIN_CANCEL ? CODE_CANCEL : CODE_FAIL;
                UserInfo userInfo = null;
                // Only a success stores uid and builds a UserInfo; other outcomes pass userInfo as
                // null and keep the previous uid.
                if (code == CODE_SUCCESS) {
                    uid = info.getUid();
                    userInfo = new UserInfo(info.getUid(), info.getGameUserToken());
                }
                Lgs.v(TAG, "onLogin", info.getCode(), info.getMsg());
                for (HubAction action : actions) {
                    action.onLogin(code, info.getMsg(), userInfo);
                }
            }
        });
    }

    /**
     * 账号 SDK 以元为单位（字符串），PayInfo 以分为单位；区服与角色取最近一次上报的游戏事件
     */
    public void pay(Activity activity, final PayInfo payInfo) {
        // For example orderPrice 648 becomes "6.48", 100 becomes "1.00" and 5 becomes "0.05";
        // movePointLeft keeps exact decimal digits.
        String price = new BigDecimal(payInfo.getOrderPrice()).movePointLeft(2).toPlainString();
        // Call uploadGameEventInfo before pay, or both ids are sent as empty strings.
        String serverId = lastRole == null ? "" : lastRole.getServerId();
        String roleId = lastRole == null ? "" : lastRole.getRoleId();
        MuMuApi.getInstance().pay(activity, payInfo.getGameOrderId(), payInfo.getGoodsId(), payInfo.getGoodsName(), price,
                payInfo.getNotifyUrl(), payInfo.getReserved(), serverId, roleId, new MuMuPayCallback() {
                    @Override
                    public void onFinished(int result) {
                        // For example result 1 gives 0, 3 gives 9002, and 2 gives 9003.
                        int code = result == MUMU_PAY_SUCCESS ? CODE_SUCCESS : result == MUMU_PAY_CANCELED ? CODE_CANCEL : CODE_FAIL;
                        Lgs.v(TAG, "onPay", result);
                        for (HubAction action : actions) {
                            // The message carries the raw SDK result, and payInfo is the same
                            // object the caller passed in.
                            action.onPay(code, "pay result " + result, payInfo);
                        }
                    }
                });
    }

    /**
     * 结果经 init 注册的全局回调以 onLogout 返回
     */
    public void logout(Activity activity) {
        MuMuApi.getInstance().logout(activity);
    }

    public void quit(Activity activity) {
        // The SDK decides which branch runs; onConfirm reports realQuit true and onCancel reports
        // false.
        MuMuApi.getInstance().quit(activity, new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                dispatchQuit(true);
            }

            @Override
            public void onCancel() {
                dispatchQuit(false);
            }
        });
    }

    private void dispatchQuit(boolean realQuit) {
        for (HubAction action : actions) {
            action.onQuit(realQuit);
        }
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        // Stored before the SDK call, so it is updated even if the mapping below throws.
        lastRole = info;
        // valueOf maps by constant name; a null eventType throws NullPointerException and a name
        // absent from MuMuGameEventType throws IllegalArgumentException.
        MuMuApi.getInstance().uploadGameEvent(activity, MuMuGameEventType.valueOf(info.getEventType().name()), uid,
                info.getRoleId(), info.getRoleLevel(), info.getRoleName(), info.getServerId(), info.getServerName(),
                info.getPartyName(), info.getGameVipLevel(), 0L, 0L);
    }
}
