/*
 * Base delegate for SDK screens: it hosts fragments in a container view inside a root view, styles
 * that area as a sheet or dialog, and reports login and pay outcomes to the host app's handler.
 * onCreate binds the layout and both views, calls the subclass's handleIntent, then plays an
 * entrance animation and turns on the exit animation. Outcome methods queue handler callbacks in
 * pendingTasks and then finish. finish(Activity) writes the activity result from resultCode and
 * order, optionally slides the sheet out, posts the queued tasks to rootView and closes. Styling,
 * animation and keyboard handling need the views bound by onCreate first.
 */
package com.obbedex.services.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.ProcessChecker;
import com.obbedex.services.external.hex.PaymentSession;
import com.obbedex.services.external.hex.PayResult;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.external.hex.PayStatus;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.view.FloatingWindowManager;
import com.obbedex.services.view.KeyboardHeightPopup;

import java.util.ArrayList;

public abstract class BaseActivity extends ActivityDelegate {
    /**
     * onCreate sets this to true after the entrance animation, unless a finish was already
     * requested by then.
     */
    protected boolean animateOnFinish = false; // 业务Activity退出时是否播放退场动画
    /**
     * These codes are compared against resultCode in applyPayResult. A resultCode of 0 means no
     * result has been chosen.
     */
    public static int RESULT_SUCCESS = 1;
    public static int RESULT_CANCELED = 2;
    public static int RESULT_FAILED = 3;
    /**
     * Read by applyPayResult for the merchant order id and customData, and passed to the pay
     * analytics report.
     */
    public PaymentSession order = null; // 订单
    private View fragmentContainer; // 内容
    private View rootView; // 父布局
    /**
     * Once set, later finish(Activity) calls only rewrite the activity result and skip the close
     * sequence. If handleIntent already set it, onCreate also skips the entrance animation.
     */
    private boolean finishRequested = false; // 是否调用了本Activity的finish
    /**
     * Set by closeActivity, so any finish(Activity) call after the close returns false at once.
     */
    private boolean activityFinished = false; // 本activity是否已经finish
    /**
     * Read only by resumePendingPay to choose which pay result to report.
     */
    private PayStatus payStatus = PayStatus.IDLE;
    /**
     * Kept so that a new sheet animation can cancel one that is still running.
     */
    private AnimatorSet animatorSet; // 动画事件组合集
    private KeyboardHeightPopup inputPopup; // 键盘弹窗
    /**
     * Only stored and returned here; it starts at 1.
     */
    private int mode = 1;
    /**
     * Zero means unset. While it is zero, notifyPayResult queues the onPay callback.
     * applyPayResult resets it to zero after each use.
     */
    public int resultCode = 0;
    /**
     * Created on first use. The close callback in finish(Activity) posts these tasks to rootView
     * in insertion order, then clears the list.
     */
    private ArrayList<Runnable> pendingTasks; // activity结束前的任务

    public BaseActivity(Activity activity) {
        super(activity);
    }

    public PaymentSession getOrder() {
        return order;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Applies the plain sheet style at the given size.
     */
    public void setDialogSize(int width, int height, Activity activity) {
        applyDialogStyle(width, height, false, activity);
    }

    /**
     * Does nothing before onCreate has bound both views. Dialog mode uses the 50% black scrim, a
     * dialog background and elevation 16. Otherwise it uses the 20% scrim, removes the background
     * and resets elevation to 0. Elevation is only touched above API LOLLIPOP. A failed resource
     * lookup is logged, and the size is still applied.
     */
    public void applyDialogStyle(int width, int height, boolean dialogMode, Activity activity) {
        if (fragmentContainer == null || rootView == null) {
            return;
        }
        Resources res = activity.getResources();
        try {
            if (dialogMode) {
                rootView.setBackgroundColor(ResourcesCompat.getColor(res, ResourceIds.getResourceId("color", "mumu_sdk_global_black_50"), null));
                fragmentContainer.setBackgroundResource(ResourceIds.getResourceId("drawable", "mumu_sdk_dialog_bg"));
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && fragmentContainer.getElevation() != 16.0F) {
                    fragmentContainer.setElevation(16.0F);
                }
            } else {
                rootView.setBackgroundColor(ResourcesCompat.getColor(res, ResourceIds.getResourceId("color", "mumu_sdk_global_black_20"), null));
                if (fragmentContainer.getBackground() != null) {
                    fragmentContainer.setBackground(null);
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && fragmentContainer.getElevation() != 0) {
                    fragmentContainer.setElevation(0);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        // The cast assumes the container's parent is a RelativeLayout. Layout params are
        // reassigned only when the size changed, so repeating the same size triggers no new layout
        // request.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            fragmentContainer.setLayoutParams(params);
        }
    }

    /**
     * An empty back stack finishes with the current resultCode. Otherwise only the top entry is
     * popped. A host that is not a FragmentActivity is ignored.
     */
    public void popFragmentOrFinish(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (manager.getBackStackEntryCount() == 0) {
                finishWithoutResult(activity);
            } else {
                manager.popBackStack();
            }
        }
    }

    /**
     * Called by onCreate after the views are bound, and by onNewIntent for each non-null intent.
     * An implementation either places a fragment or closes the activity.
     */
    public abstract void handleIntent(Intent intent, Activity activity);

    public void replaceFragmentAnimated(Fragment fragment, int enterAnim, int exitAnim, boolean withBack, Activity activity) {
        replaceFragmentAnimated(fragment, enterAnim, exitAnim, withBack, null, activity);
    }

    /**
     * Each replace uses the tag "mumu_sdk_fragment", which onActivityResult and onBackPressed look
     * up. So only the fragment placed most recently through these methods receives those events.
     * backTag names the back stack entry that popFragmentInclusive and popFragmentNonInclusive can
     * target.
     */
    public void replaceFragmentAnimated(Fragment fragment, int enterAnim, int exitAnim, boolean withBack, String backTag, Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim);
            transaction.replace(ResourceIds.getResourceId("id", "mumu_sdk_fragment_container"), fragment, "mumu_sdk_fragment");
            if (withBack) {
                transaction.addToBackStack(backTag);
            }
            transaction.commit();
        }
    }

    /**
     * Slides in from the right and adds no back stack entry, so back navigation cannot return to
     * the previous fragment.
     */
    public void showFragment(Fragment fragment, Activity activity) {
        replaceFragmentAnimated(fragment, ResourceIds.getResourceId("anim", "mumu_sdk_slide_in_right"), ResourceIds.getResourceId("anim", "mumu_sdk_slide_out_left"), false, activity);
    }

    public void showFragmentWithBack(Fragment fragment, boolean withBack, Activity activity) {
        replaceFragmentAnimated(fragment, ResourceIds.getResourceId("anim", "mumu_sdk_slide_in_right"), ResourceIds.getResourceId("anim", "mumu_sdk_slide_out_left"), withBack, activity);
    }

    /**
     * Records a named back stack entry for a later popFragmentInclusive or
     * popFragmentNonInclusive.
     */
    public void showFragmentNamed(Fragment fragment, boolean withBack, String backTag, Activity activity) {
        replaceFragmentAnimated(fragment, ResourceIds.getResourceId("anim", "mumu_sdk_slide_in_right"), ResourceIds.getResourceId("anim", "mumu_sdk_slide_out_left"), withBack, backTag, activity);
    }

    /**
     * The onLogin callback is queued instead of called directly. It runs only when
     * finish(Activity) drains pendingTasks, after any exit animation.
     */
    public void notifyLoginSuccess(MuMuLoginInfo info, Activity activity) {
        Logger.log("[app <-- sdk] gameInfo success");
        addPendingTask(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogin(info);
            }
        });
        finishWithoutResult(activity);
    }

    public void setOrder(PaymentSession currentOrder) {
        this.order = currentOrder;
    }

    /**
     * Web orders take a special path: a success resultCode, a non-null payResult and customData
     * "from_web" with a merchant id. That path returns the merchant id and pay code as extras.
     * Otherwise codes 1 to 3 are copied with an empty intent, and 0 leaves the activity result as
     * it was. Example: finishWithResult sets code 1 with extras and resets resultCode to 0. The
     * later call from finish(Activity) then sets nothing, so the extras remain.
     */
    public void applyPayResult(PayResult payResult, Activity activity) {
        Intent resultIntent = new Intent();
        PaymentSession.PayOrderInfo payOrderInfo = null;
        if (order != null) {
            payOrderInfo = order.getOrderInfo();
        }
        if (payOrderInfo != null && payResult != null && resultCode == RESULT_SUCCESS
                && !TextUtils.isEmpty(payOrderInfo.merchantOrderId) && !TextUtils.isEmpty(payOrderInfo.customData)
                && "from_web".equals(payOrderInfo.customData)) {
            resultIntent.putExtra("app_order_id", payOrderInfo.merchantOrderId);
            resultIntent.putExtra("PayResult", payResult.getCode());
            activity.setResult(RESULT_SUCCESS, resultIntent);
        } else {
            if (resultCode == RESULT_SUCCESS) {
                activity.setResult(RESULT_SUCCESS, resultIntent);
            } else if (resultCode == RESULT_CANCELED) {
                activity.setResult(RESULT_CANCELED, resultIntent);
            } else if (resultCode == RESULT_FAILED) {
                activity.setResult(RESULT_FAILED, resultIntent);
            }
        }
        resultCode = 0;
    }

    /**
     * payResult must be non-null, since getCode is called on it first. The analytics report is
     * always sent. The host's onPay callback is queued only when no explicit resultCode was set.
     */
    public void notifyPayResult(final PayResult payResult, boolean isFinish, Activity activity) {
        Analytics.reportPay(payResult.getCode(), order);
        if (resultCode == 0) {
            addPendingTask(new Runnable() {
                @Override
                public void run() {
                    MuMuApiImpl.getInstance().getHandler().onPay(payResult.getCode());
                }
            });
        }
        if (isFinish) {
            finishWithResult(payResult, activity);
        }
    }

    public void setPayStatus(PayStatus payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * Null tasks are dropped. Duplicates are kept and each one runs.
     */
    public void addPendingTask(Runnable runnable) {
        if (runnable != null) {
            if (pendingTasks == null) {
                pendingTasks = new ArrayList<>();
            }
            pendingTasks.add(runnable);
        }
    }

    public void popFragmentInclusive(String until, Activity activity) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack(until, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Same as animateSheetThen with no completion callback.
     */
    public void animateSheet(boolean show, int millis) {
        animateSheetThen(show, millis, null);
    }

    /**
     * A running animation is cancelled first. If it had a callback, its cancel listener still
     * posts that callback.
     */
    public void animateSheetThen(boolean show, int millis, final Runnable callback) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Example for show over 300 ms: the container moves from 100 px below its place up to 0
        // while alpha goes from 0 to 1. Hiding reverses both values.
        float transY1 = show ? 100f : 0f;
        float transY2 = show ? 0f : 100f;
        ObjectAnimator translation = ObjectAnimator.ofFloat(fragmentContainer, View.TRANSLATION_Y, transY1, transY2);
        translation.setDuration(millis);

        float alpha1 = show ? 0 : 1f;
        float alpha2 = show ? 1f : 0;
        ObjectAnimator alpha = ObjectAnimator.ofFloat(fragmentContainer, View.ALPHA, alpha1, alpha2);
        alpha.setDuration(millis);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translation, alpha);
        // The callback is posted to rootView when the set ends or is cancelled, so it always runs
        // on a later message loop turn.
        if (callback != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.post(callback);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    rootView.post(callback);
                }
            });
        }
        animatorSet.start();
    }

    /**
     * Enabling twice is a no-op while the popup exists. Disabling stops layout listening,
     * dismisses the popup and drops it, so a later enable builds a new one.
     */
    public void setSoftInputListening(boolean listening, final Activity activity) {
        if (activity.getWindow() == null || rootView == null
                || ProcessChecker.isSpecialBuild() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // 特殊机型和6.0及以下不处理
            return;
        }
        try {
            if (listening) {
                if (inputPopup == null) {
                    // ADJUST_NOTHING stops the window from resizing for the keyboard. The
                    // container is moved by translation in the listener below instead.
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    inputPopup = new KeyboardHeightPopup(activity);
                    inputPopup.setKeyboardListener(new KeyboardHeightPopup.OnKeyboardListener() {
                        @Override
                        public void onKeyboardChanged(int keyboardHeight, int visibleBottom) {
                            if (fragmentContainer == null) {
                                return;
                            }
                            try {
                                // The computed offset is absolute. Subtracting the current
                                // translation gives the field's untranslated position. Example: a
                                // field at top 900, height 100, gives bottom 1000. With the
                                // visible bottom at 800, transY is -200. If the field top were 100
                                // instead, 100 - 200 would be below 0, so transY stays 0 to keep
                                // the field top on screen.
                                int currentTranslation = (int) fragmentContainer.getTranslationY();
                                int transY = 0;
                                if (keyboardHeight > 0) {
                                    View focus = fragmentContainer.findFocus();
                                    if (focus instanceof EditText) {
                                        int[] location = new int[2];
                                        focus.getLocationInWindow(location);
                                        int top = location[1];
                                        int bottom = top + focus.getHeight() - currentTranslation;
                                        if (bottom > visibleBottom) {
                                            transY = visibleBottom - bottom;
                                            if (location[1] - currentTranslation + transY < 0) {
                                                transY = 0;
                                            }
                                        }
                                    }
                                }
                                // When the keyboard hides, transY is 0 and the container slides
                                // back. Equal values skip the animation.
                                if (transY != currentTranslation) {
                                    fragmentContainer.animate().setDuration(120).translationY(transY).start();
                                }
                            } catch (Exception e) {
                                Logger.log(e);
                            }
                        }
                    });
                    // Showing the popup is deferred through rootView.post. The null check inside
                    // covers a disable call that lands before the post runs.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (inputPopup != null) {
                                    inputPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
                                    inputPopup.setLayoutListening(true);
                                }
                            } catch (Exception e) {
                                Logger.log(e);
                            }
                        }
                    });
                }
            } else {
                if (inputPopup != null) {
                    inputPopup.setLayoutListening(false);
                    inputPopup.dismiss();
                    inputPopup = null;
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Writes the result from the current resultCode without pay extras, then finishes.
     */
    public void finishWithoutResult(Activity activity) {
        applyPayResult(null, activity);
        activity.finish();
    }

    public void showFragmentFromLeft(Fragment fragment, Activity activity) {
        replaceFragmentAnimated(fragment, ResourceIds.getResourceId("anim", "mumu_sdk_slide_in_left"), ResourceIds.getResourceId("anim", "mumu_sdk_slide_out_right"), false, activity);
    }

    public void finishWithResult(PayResult result, Activity activity) {
        applyPayResult(result, activity);
        activity.finish();
    }

    public void popFragmentNonInclusive(String until, Activity activity) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack(until, 0);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Replaces the fragment with no animation and no back stack entry.
     */
    public void replaceFragment(Fragment fragment, Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.replace(ResourceIds.getResourceId("id", "mumu_sdk_fragment_container"), fragment, "mumu_sdk_fragment");
            transaction.commit();
        }
    }

    public void finishPay(PayResult result, Activity activity) {
        notifyPayResult(result, true, activity);
    }

    /**
     * Sends the message to the host's onLogin through the same queued path as notifyLoginSuccess,
     * then finishes.
     */
    public void cancelLogin(String msg, Activity activity) {
        final MuMuLoginInfo info = new MuMuLoginInfo();
        info.setSource(101);
        info.setCode(1);
        info.setMsg(msg);
        Logger.log("[app <-- sdk] gameInfo cancel");
        addPendingTask(new Runnable() {
            @Override
            public void run() {
                MuMuApiImpl.getInstance().getHandler().onLogin(info);
            }
        });
        finishWithoutResult(activity);
    }

    /**
     * IDLE reports nothing and returns false. CANCELED or PAYING report CANCELED, SUCCESS reports
     * SUCCESS, and any other status reports FAILED. In each non-idle case the activity is finished
     * and the method returns true.
     */
    public boolean resumePendingPay(Activity activity) {
        if (payStatus != PayStatus.IDLE) {
            PayResult result = PayResult.FAILED;
            if (payStatus == PayStatus.CANCELED || payStatus == PayStatus.PAYING) {
                result = PayResult.CANCELED;
            } else if (payStatus == PayStatus.SUCCESS) {
                result = PayResult.SUCCESS;
            }
            finishPay(result, activity);
            return true;
        }
        return false;
    }

    /**
     * The flag is set before finish(), so a finish(Activity) call made during or after the close
     * returns false. Transition 0,0 turns off the system close animation.
     */
    public void closeActivity(Activity activity) {
        activityFinished = true;
        activity.finish();
        Logger.log("finish BaseActivityApiImpl");
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Returns false after the close has run. Otherwise each call rewrites the activity result, but
     * only the first call runs the close sequence. That sequence runs immediately, or after a 300
     * ms hide animation when animateOnFinish is set.
     */
    @Override
    public boolean finish(final Activity activity) {
        if (activityFinished) {
            return false;
        }
        applyPayResult(null, activity);
        if (finishRequested) {
            return true;
        }
        finishRequested = true;
        final Runnable closeCallback = new Runnable() {
            @Override
            public void run() {
                if (pendingTasks != null) {
                    // Tasks are posted rather than run, so the host callbacks execute after
                    // closeActivity has been called. Clearing the list prevents a second run from
                    // posting them again.
                    for (Runnable runnable : pendingTasks) {
                        if (runnable != null) {
                            rootView.post(runnable);
                        }
                    }
                    pendingTasks.clear();
                }
                closeActivity(activity);
            }
        };
        if (!animateOnFinish) {
            closeCallback.run();
        } else {
            animateSheetThen(false, 300, closeCallback);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (activity instanceof FragmentActivity) {
            Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
            if (fragment != null) {
                // Keeps the low 16 bits, where the support FragmentActivity leaves a fragment's
                // own request code. Example: 0x10005 becomes 5.
                int offset = 0xffff & requestCode;
                fragment.onActivityResult(offset, resultCode, data);
            }
        }
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
            return f instanceof FragmentBackHandler && ((FragmentBackHandler) f).onBackPressed();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Registration comes first, so it also happens when a null intent closes the activity
        // right away.
        ActivityProxyRegistry.getInstance().register(this);

        Intent intent = activity.getIntent();
        if (intent == null) {
            // This return happens before setContentView, so rootView and fragmentContainer stay
            // null for the rest of the activity's life.
            closeActivity(activity);
            return;
        }

        // requestWindowFeature must run before setContentView. ResourceIds.init must run before
        // any resource id lookup.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ResourceIds.init(activity);
        activity.setContentView(ResourceIds.getResourceId("layout", "mumu_sdk_activity_launch"));
        rootView = activity.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_root_view"));
        fragmentContainer = activity.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_fragment_container"));
        handleIntent(intent, activity);
        if (!finishRequested && !animateOnFinish) {
            // 背景弹出和内容进场动画
            animateSheet(true, 300);
            animateOnFinish = true;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        ActivityProxyRegistry.getInstance().unregister(this);

        // The floating ball is destroyed only when its view belongs to this activity. A ball
        // attached to another activity is left alone.
        FloatingWindowManager.FloatingBall ball = FloatingWindowManager.getInstance().getBall();
        if (ball != null) {
            RelativeLayout layout = ball.getBallView();
            if (layout != null) {
                Activity acty = ViewUtils.getActivity(layout.getContext());
                if (acty == activity) {
                    ball.destroy();
                }
            }
        }
    }

    @Override
    public void onLowMemory(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        // The new intent is stored even when null, so getIntent reflects it. Only non-null intents
        // reach handleIntent.
        activity.setIntent(intent);
        if (intent != null) {
            handleIntent(intent, activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        // ActivityCollector holds this activity only between onResume and onPause.
        ActivityCollector.removeActivity(activity);
    }

    @Override
    public void onResume(Activity activity) {
        ActivityCollector.addActivity(activity);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }
}
