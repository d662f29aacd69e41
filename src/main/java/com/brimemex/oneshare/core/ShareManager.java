/*
 * Tracks the one share in progress. setShareAction stores the action, OneShareActivity calls
 * startShare, and startShare picks a handler by platform id. The first of succeedShare, failShare
 * or cancelShare to run reports to the action's callback and clears the action, so later calls do
 * nothing. Only the QQ and WeChat handlers are kept in fields, because dispatchResult later hands
 * them activity results. Platforms 0 and 1 are instead marked successful when the activity
 * restarts or is destroyed.
 */
package com.brimemex.oneshare.core;

import android.app.Activity;
import android.content.Intent;

import com.brimemex.oneshare.bilibili.BiliShareHandler;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.qq.QqShareHandler;
import com.brimemex.oneshare.systemshare.SystemShareHandler;
import com.brimemex.oneshare.taptap.TapTapShareHandler;
import com.brimemex.oneshare.util.ShareErrorCodes;
import com.brimemex.oneshare.wechat.WechatShareHandler;

public enum ShareManager {

    INSTANCE;

    private QqShareHandler qqHandler = null;
    private WechatShareHandler wechatHandler = null;
    /**
     * The pending action; null means no share is in progress, and every reporting method checks it
     * first.
     */
    private ShareAction shareAction = null;

    public void onActivityDestroyed() {
        // For platforms 0 and 1, success is inferred from the lifecycle. With a null activity,
        // succeedShare only reports and clears, since the activity is already being destroyed.
        if (shareAction != null && (shareAction.getPlatformId() == 0
                || shareAction.getPlatformId() == 1)) {
            INSTANCE.succeedShare(null);
        }
    }

    public void onActivityRestarted(Activity activity) {
        // Coming back to the activity after the platform screen counts as success for platforms 0
        // and 1, and also finishes the activity.
        if (shareAction != null && (shareAction.getPlatformId() == 0
                || shareAction.getPlatformId() == 1)) {
            INSTANCE.succeedShare(activity);
        }
    }

    public void failShare(Activity activity, int errorCode, String errorMessage) {
        if (shareAction != null) {
            // Both failure callbacks fire, the first without the code. The action is cleared
            // before finishing, so the later onActivityDestroyed finds nothing to report.
            shareAction.getCallBack().onShareFailed(shareAction.getPlatformId(), errorMessage);
            shareAction.getCallBack().onShareFailedWithCode(shareAction.getPlatformId(), errorCode, errorMessage);
            shareAction = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void handleShareException(Activity activity, String errorMessage, Exception e, int errorCode) {
        if (shareAction != null) {
            // The exception is reported first, then failShare sends the code and message and
            // closes the activity.
            shareAction.getCallBack().handleShareException(e);
            this.failShare(activity, errorCode, errorMessage);
        }
    }

    public void dispatchResult(Intent intent) {
        if (shareAction != null) {
            // Platforms 3 and 4 both map to the WeChat handler, and a result that arrives before
            // that handler exists is dropped.
            if (shareAction.getPlatformId() == 3 || shareAction.getPlatformId() == 4) {
                if (wechatHandler != null) {
                    wechatHandler.handleResult(intent);
                }
            } else if (shareAction.getPlatformId() == 2) {
                if (qqHandler != null) {
                    qqHandler.handleResult(intent);
                }
            }
        }
    }

    public void setShareAction(ShareAction shareAction) {
        this.shareAction = shareAction;
    }

    public void cancelShare(Activity activity) {
        if (shareAction != null) {
            shareAction.getCallBack().onShareCancelled(shareAction.getPlatformId());
            shareAction = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void finishPendingActivity(Activity activity) {
        // Finishes the activity while a share is pending but leaves the action and its callback
        // untouched.
        if (shareAction != null && activity != null) {
            activity.finish();
        }
    }

    public void succeedShare(Activity activity) {
        if (shareAction != null) {
            shareAction.getCallBack().onShareSucceed(shareAction.getPlatformId());
            shareAction = null;
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void startShare(Activity activity) {
        if (shareAction == null) {
            // With no stored action, failShare returns without reporting anything or finishing the
            // activity.
            INSTANCE.failShare(activity, ShareErrorCodes.NOT_READY_CODE, ShareErrorCodes.NOT_READY_MESSAGE);
            return;
        }

        try {
            if (shareAction.getPlatformId() == 0 || shareAction.getPlatformId() == 1) {
                SystemShareHandler sharePlatform = ShareLoader.createHandler(SystemShareHandler.class, activity);
                sharePlatform.share(shareAction);
            } else if (shareAction.getPlatformId() == 2) {
                qqHandler = ShareLoader.createHandler(QqShareHandler.class, activity);
                qqHandler.share(shareAction);
            } else if (shareAction.getPlatformId() == 3 || shareAction.getPlatformId() == 4) {
                wechatHandler = ShareLoader.createHandler(WechatShareHandler.class, activity);
                wechatHandler.share(shareAction);
            } else if (shareAction.getPlatformId() == 5) {
                BiliShareHandler sharePlatform = ShareLoader.createHandler(BiliShareHandler.class, activity);
                sharePlatform.share(shareAction);
            } else if (shareAction.getPlatformId() == 6) {
                TapTapShareHandler sharePlatform = ShareLoader.createHandler(TapTapShareHandler.class, activity);
                sharePlatform.share(shareAction);
            } else {
                // Any id outside 0 to 6 is reported as unsupported.
                INSTANCE.failShare(activity, ShareErrorCodes.PLATFORM_UNSUPPORTED_CODE, ShareErrorCodes.PLATFORM_UNSUPPORTED_MESSAGE);
            }
        } catch (Exception e) {

            // Errors thrown while a handler is created or while it runs are reported through the
            // callback before the stack trace is printed.
            INSTANCE.handleShareException(activity, ShareErrorCodes.EXCEPTION_MESSAGE, e, ShareErrorCodes.EXCEPTION_CODE);
            e.printStackTrace();
        }


    }

}
