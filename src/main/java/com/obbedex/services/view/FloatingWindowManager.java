/*
 * Shows one draggable floating ball as a panel window over the host app's activities, and runs its
 * drag, edge snap, auto-hide, touch lock and hide-zone behaviour. The singleton registers activity
 * lifecycle callbacks so the ball follows activity state: it passes on resume and pause, keeps a
 * restore flag across recreation, and destroys the ball when the activity that owns it is
 * destroyed. showBall creates or re-shows the FloatingBall and then chains network calls: web
 * tokens are written into the cookie store, and after that popup info updates the ball's tips and
 * may open a page. FloatingBall holds all window state, and its onTouch moves it between IDLE,
 * MOVING, ANIM and HIDE. A one-second press toggles the lock, and dropping the ball on the hide
 * icon either opens a guide dialog or hides the ball at once.
 */
package com.obbedex.services.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.obbedex.services.activity.H5LaunchDelegate;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.CallbackWrapper;
import com.obbedex.services.external.hex.ChildDefendManager;
import com.obbedex.services.external.hex.ProcessChecker;
import com.obbedex.services.external.hex.DispatcherHolder;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.PopupInfo;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserInfo3;
import com.obbedex.services.external.hex.UserInfoResponse;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.external.hex.WebTokenResponse;
import com.obbedex.services.external.hex.WindowCompatUtils;
import com.obbedex.services.floating.FloatingGuideDialog;
import com.obbedex.services.floating.FloatingHideView;
import com.obbedex.services.floating.ShakeDetector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Process-wide holder for a single FloatingBall, kept in ball. It is replaced by showBall and
 * cleared when its owning activity is destroyed.
 */
public class FloatingWindowManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static FloatingWindowManager INSTANCE = new FloatingWindowManager();

    /**
     * Stays null until register runs, either directly or lazily from showBall. refreshUserInfo and
     * the popup callback check it before they act.
     */
    @Nullable private Application application = null;
    private FloatingBall ball = null;


    /**
     * Runs from onActivityCreated. When an activity is recreated with the NEED_RESTORE flag
     * written by saveRestoreFlag, the ball is shown again after a 400 ms countdown. The 200 ms
     * ticks do nothing, and the show is skipped if the activity is finishing by the time the timer
     * ends.
     */
    @UiThread
    private void scheduleRestore(Activity activity, Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so there is nothing to restore.
        if (savedInstanceState != null) {
            boolean restored = savedInstanceState.getBoolean("NEED_RESTORE", false);
            if (restored) {
                new CountDownTimer(400, 200) {
                    @Override
                    public void onTick(long millisUntilFinished) {}
                    @Override
                    public void onFinish() {
                        if (!activity.isFinishing()) {
                            showBall(activity);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Only the activity that owns the ball (matched by hash code) writes the flag. Recreating any
     * other activity therefore does not bring the ball back.
     */
    @UiThread
    private void saveRestoreFlag(Activity activity, Bundle outState) {
        if (ball != null && ball.isOwnedBy(activity)) {
            outState.putBoolean("NEED_RESTORE", true);
        }
    }

    public static FloatingWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * After destroy the field is cleared, so the next showBall builds a new FloatingBall instead
     * of reusing the torn-down one.
     */
    @UiThread
    private void releaseBallFor(Activity activity) {
        if (ball != null && ball.isOwnedBy(activity)) {
            ball.destroy();
            ball = null;
        }
    }

    /**
     * Makes no request unless a user is logged in with a non-empty token. Its only caller is the
     * success path of syncWebCookies, so popup info always arrives after cookies are synced.
     */
    private void fetchPopupInfo(final Activity activity) {
        final UserInfo2 userInfo = AccountManager.getCurrentUser();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            return;
        }
        ApiClient.getInstance().requestPopupInfo(
                AccountManager.getInstance().getAppId(),
                userInfo.getToken(),
                new ApiCallback<PopupInfo>(activity) {
                    @Override
                    public void onSuccess(PopupInfo response) {
                        //显示小球上的tips
                        if (ball != null) {
                            // Only a showRedDot value of 2 turns the red dot on; any other value
                            // turns it off.
                            ball.applyPopupInfo(response);
                            ball.setRightTipsVisible(2 == response.showRedDot);
                        }
                        // A non-empty popupUrl opens a web page in the calling activity, but only
                        // once the manager has been registered with an application.
                        if (!TextUtils.isEmpty(response.popupUrl) && application != null) {
                            H5LaunchDelegate.launchUrl((Context) activity, response.popupUrl);
                        }
                    }

                    // Failures are ignored, and the ball keeps whatever tips it already had.
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                }
        );
    }


    /**
     * Fetches the user's web tokens, writes each token's cookie string into the cookie store for
     * its domain, and then calls fetchPopupInfo. Popup info is requested only when the response
     * holds at least one token, and it is skipped if the request fails.
     */
    private void syncWebCookies(final Activity activity) {
        UserInfo2 userInfo = AccountManager.getCurrentUser();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            return;
        }
        ApiClient.getInstance().fetchWebTokens(AccountManager.getInstance().getAppId(),
                userInfo.getToken(),
                new ApiCallback<WebTokenResponse>(activity) {
                    @Override
                    public void onSuccess(WebTokenResponse response) {
                        if (response == null) {
                            return;
                        }
                        if (response == null) {
                            return;
                        }

                        if (response.web_tokens == null || response.web_tokens.size() <= 0) {
                            return;
                        }

                        // Each token gets its own one-element cookie list. For example, two tokens
                        // where one has an empty domain produce exactly one syncCookie call.
                        ArrayList<String> cookies;
                        for (int i = 0; i < response.web_tokens.size(); i++) {
                            cookies = new ArrayList<>();
                            WebTokenResponse.WebToken webToken = response.web_tokens.get(i);
                            cookies.add(webToken.all);
                            if (!TextUtils.isEmpty(webToken.domain) && MuMuApiImpl.getInstance() !=null) {
                                MuMuApiImpl.getInstance().syncCookie(application, webToken.domain, cookies);
                            }
                        }
                        // Called once after the loop, so every cookie is in place before the popup
                        // request goes out.
                        fetchPopupInfo(activity);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * Returns null until the first showBall, and again after the owning activity is destroyed.
     */
    public FloatingBall getBall() {
        return ball;
    }
    /**
     * Does nothing unless the manager is registered, a ball exists and a user is logged in. If the
     * given activity is null or finishing, it falls back to the ball view's context, provided that
     * context is an Activity.
     */
    @UiThread
    public void refreshUserInfo(@Nullable Activity activity) {
        if (application == null
                || ball == null
                || AccountManager.getCurrentUser() == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            if (ball == null || ball.ballView == null) {
                return;
            }
            if (!(ball.ballView.getContext() instanceof Activity)) {
                return;
            }
            activity = (Activity) ball.ballView.getContext();
        }
        // This second check also covers the activity taken from the ball view.
        if (activity.isFinishing()) {
            return;
        }
        // On a successful response, the result is converted and saved as the current user,
        // child-defend mode is switched on, and the share-login record is updated with the mobile
        // and uid. Failed responses change nothing.
        ApiClient.getInstance().fetchUserInfo(1, new CallbackWrapper<UserInfoResponse>(activity) {
            @Override
            public void onResponse(UserInfoResponse response) {
                if (response.isSuccess()) {
                    //保存用户信息到内存
                    ChildDefendManager.instance.setChildDefendEnabled(true);
                    UserInfo3 userInfo = UserInfo3.convert(response);
                    AccountManager.getInstance().saveUserInfo(userInfo);
                    ShareLoginManager.instance.updateMobile(response.getMobile(), response.getUid());
                }
            }
        });
    }

    /**
     * Stores the application and installs the lifecycle callbacks. showBall calls this lazily
     * while application is still null.
     */
    public void register(@NonNull final Application app) {
        this.application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                scheduleRestore(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // The ball stores this flag only when the activity is its owner; the shake handler
            // reads it to ignore shakes while that activity is paused.
            @Override
            public void onActivityResumed(Activity activity) {
                if (ball != null) {
                    ball.setResumed(activity, true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (ball != null) {
                    ball.setResumed(activity, false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                saveRestoreFlag(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Ignored unless the destroyed activity is the one the ball was last initialised
                // for.
                releaseBallFor(activity);
            }
        });
    }

    /**
     * Removes the ball's window but keeps the FloatingBall object and its saved position, so a
     * later showBall adds it back.
     */
    @UiThread
    public void hideBall() {
        if (ball != null) {
            ball.hide();
        }
    }

    /**
     * Registers lazily on first use. An existing ball is reused and re-shown on the new activity;
     * show does nothing if the ball is already showing. Cookies and popup info are refreshed on
     * every call.
     */
    @UiThread
    public void showBall(Activity activity) {
        if (application == null) {
            register(activity.getApplication());
        }
        if (ball == null) {
            // A new ball starts with savedX and savedY at 0; after that, position carries over
            // through the same object's save and init cycle.
            FloatingBall b = new FloatingBall();
            b.show(activity);
            ball = b;
        }else{
            ball.show(activity);
        }
        // Runs even when show returns early because the ball is already visible.
        syncWebCookies(activity);
    }

    /**
     * Owns the ball window, its two tip views, the hide-zone icon and the guide dialog for one
     * activity at a time, and acts as the ball view's touch listener. Every view and window
     * reference is rebuilt in init and dropped in destroy.
     */
    public static class FloatingBall implements View.OnTouchListener {

        /**
         * LOCK ignores drags and clicks. A one-second press toggles between the two states.
         */
        public enum TouchLockState {
            UNLOCK,
            LOCK
        }

        /**
         * IDLE is at rest, MOVING is being dragged, and ANIM is during the snap animation, when
         * touches are swallowed. HIDE is tucked toward an edge by auto-hide, and the next touch
         * restores it.
         */
        public enum BallState {
            IDLE,
            MOVING,
            ANIM,
            HIDE
        }

        @Nullable private MuMuBallView ballView = null;
        private MuMuBallTipsViewLeft tipsLeft = null;
        private MuMuBallTipsViewRight tipsRight = null;
        private FloatingHideView hideIcon = null;
        private FloatingGuideDialog floatingMenu = null;
        @Nullable private WindowManager windowManager = null;
        @Nullable private WindowManager.LayoutParams layoutParams = null;
        @Nullable private WindowManager.LayoutParams hideLayoutParams = null;
        /**
         * Held weakly so the ball does not keep its activity alive. It is cleared and replaced in
         * init and dropped in destroy.
         */
        @Nullable private WeakReference<Activity> activityRef = null;
        @Nullable private ObjectAnimator hideAnimator = null;
        /**
         * Created in init only when none exists, and stopped and nulled in destroy. Its callback
         * opens the hide flow or re-shows the ball.
         */
        @Nullable private ShakeDetector orientationWatcher = null;
        private Runnable hideRunnable = null;

        private BallState ballState = BallState.IDLE;
        private TouchLockState lockState = TouchLockState.UNLOCK;
        /**
         * The platform's scaled touch slop, read in init. A movement larger than this on either
         * axis starts a drag.
         */
        private int touchSlop = 0;
        /**
         * True from ACTION_DOWN until UP or CANCEL. Move and up events that arrive while it is
         * false are consumed and ignored.
         */
        private boolean touching = false;
        /**
         * Set at the start of show and cleared by hide or by a failed window add. show does
         * nothing while it is true.
         */
        private boolean showing = false;
        /**
         * Hash code of the activity passed to init. It is used for ownership and resume matching,
         * so no strong reference to the activity is kept.
         */
        private int activityHash = 0;
        private Handler handler = null;
        private Runnable lockRunnable = null;
        private Runnable unlockRunnable = null;
        /**
         * Cleared when a press only wakes a hidden ball, or when the unlock long-press fires, so
         * that the following UP is not treated as a click.
         */
        private boolean clickEnabled = true;
        /**
         * Set by updateHideZone during a drag, or forced true by a shake. showFloatingMenu
         * consumes it and resets it to false.
         */
        private boolean inHideZone = false;
        /**
         * Mirrors the stored don't-remind preference. When true, dropping on the hide icon hides
         * the ball straight away without the dialog.
         */
        private boolean fullScreenMode = false;

        /**
         * Position used by the next init. hide copies the last press position into these fields,
         * so a re-show puts the ball back where the last touch began.
         */
        private int savedX = 0;
        private int savedY = 0;
        private int downX = 0;
        private int downY = 0;
        /**
         * Raw screen coordinates of the previous event. Each move shifts the ball by the
         * difference from these values.
         */
        private float lastRawX;
        private float lastRawY;
        private boolean resumed = true;
        /**
         * Scratch rectangle reused by adjustTipsVisibility so that no allocation happens on each
         * move.
         */
        private Rect tmpRect = new Rect();

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (ballView == null) {
                return false;
            }

            final int action = event.getAction();
            final float rawX = event.getRawX();
            final float rawY = event.getRawY();
            final int tmpTouchSlop = touchSlop;
            // Every event during the snap animation is consumed, including DOWN, so touching stays
            // false. The rest of that gesture is then dropped by the next check.
            if (BallState.ANIM.equals(ballState)) {
                return true;
            }
            if (action != MotionEvent.ACTION_DOWN && !touching) {
                return true;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    //考虑开关锁的情况
                    if (layoutParams != null) {
                        //记录按下时悬浮球位置
                        downX = layoutParams.x;
                        downY = layoutParams.y;
                    }
                    //记录最近按下时，触摸点位置
                    lastRawX = rawX;
                    lastRawY = rawY;
                    touching = true;
                    clickEnabled = true;
                    ballView.setPressed(true);
                    // A press held for 1000 ms toggles the lock. UP, CANCEL or a drag past the
                    // slop removes both runnables, so a shorter press has no lock effect.
                    if (handler != null) {
                        if (lockState == TouchLockState.UNLOCK) {
                            handler.postDelayed(lockRunnable, 1000);
                        } else {
                            handler.postDelayed(unlockRunnable, 1000);
                        }
                    }
                    // A press on an auto-hidden ball only brings it back to centre gravity and
                    // IDLE. Because clickEnabled is false, releasing it does not open the ball.
                    // The long-press runnable is still pending.
                    if (BallState.HIDE.equals(ballState) && lockState == TouchLockState.UNLOCK) {
                        clickEnabled = false;
                        resetBall();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (handler != null) {
                        handler.removeCallbacks(lockRunnable);
                        handler.removeCallbacks(unlockRunnable);
                    }
                    lastRawX = rawX;
                    lastRawY = rawY;
                    touching = false;
                    ballView.setPressed(false);
                    // Releasing after a drag only ends the drag. Any other release counts as a
                    // click, provided the ball is unlocked and the click was not suppressed.
                    if (BallState.MOVING.equals(ballState)) {
                        ballState = BallState.IDLE;
                    } else {
                        //这里处理点击时，打开小球视图的事件
                        if (lockState == TouchLockState.UNLOCK && clickEnabled) {
                            ballView.onBallClick();
                        }
                    }
                    // A locked ball stays where it is. An unlocked ball snaps to the nearer side.
                    if (lockState == TouchLockState.UNLOCK) {
                        snapToEdge();
                    }
                    //拖入删除区时显示操作菜单，并移除删除icon
                    showFloatingMenu();
                    toggleHideIcon(false);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    //考虑开关锁的情况
                    if (BallState.MOVING.equals(ballState)
                            || Math.abs(rawX - lastRawX) > tmpTouchSlop
                            || Math.abs(rawY - lastRawY) > tmpTouchSlop) {
                        if (handler != null) {
                            handler.removeCallbacks(lockRunnable);
                            handler.removeCallbacks(unlockRunnable);
                        }
                        // While locked, the pending long-press is still cancelled, but the ball
                        // does not move and the event is consumed.
                        if (lockState == TouchLockState.LOCK) {
                            return true;
                        }
                        if (!BallState.MOVING.equals(ballState)) {
                            // The first move of a drag gives haptic feedback and recentres the
                            // ball's gravity before the state changes to MOVING.
                            ballView.performHapticFeedback(0);
                            ballView.setBallGravity(Gravity.CENTER);
                            ballState = BallState.MOVING;
                        }
                        // Each delta is cast to int, so the fractional part is dropped on every
                        // event.
                        moveBallBy(rawX - lastRawX, rawY - lastRawY);
                        adjustTipsVisibility(layoutParams.x, layoutParams.y);
                        lastRawX = rawX;
                        lastRawY = rawY;
                        // The first call during a drag creates and animates the hide icon; later
                        // calls only rerun the hover test.
                        toggleHideIcon(true);
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * Moves the pending tip bubble to the other side when it would run off screen. The right
         * bubble's width plus x plus 2.5 ball widths is compared with the screen width. For
         * example, with a 200 px bubble, a 60 px ball and a 1080 px screen, x=700 gives 1050 and
         * the bubble stays, while x=750 gives 1100 and it switches left. The left bubble switches
         * right when x is within one ball width of 0.
         */
        private void adjustTipsVisibility(float x, float y) {
            if (ballView == null || tipsLeft == null || tipsRight == null) {
                return;
            }

            if (tipsLeft.getVisibility() != View.VISIBLE && tipsRight.getVisibility() != View.VISIBLE) {
                return;
            }

            if (tipsRight.getVisibility() == View.VISIBLE) {
                tipsRight.getGlobalVisibleRect(tmpRect);
                float tipWidth = tmpRect.right - tmpRect.left + x;
                float distance = tipWidth + ballView.getViewWidth() * 2.5f;
                if (distance >= ViewUtils.getScreenWidth(ballView.getContext())) {
                    ballView.setPendingTipsRight(false);
                }
            } else if (tipsLeft.getVisibility() == View.VISIBLE) {
                tipsLeft.getGlobalVisibleRect(tmpRect);
                if (x <= ballView.getViewWidth()) {
                    ballView.setPendingTipsRight(true);
                }
            }
        }

        /**
         * Does nothing unless the view is attached and a window manager exists, so moves made
         * after hide are dropped.
         */
        private void updateBallPosition(int x, int y) {
            if (ballView != null && ViewCompat.isAttachedToWindow(ballView) && layoutParams != null && windowManager != null) {
                layoutParams.x = x;
                layoutParams.y = y;
                windowManager.updateViewLayout(ballView, layoutParams);
            }
        }

        /**
         * Returns the full screen width as the snap target x. scheduleAutoHide compares against
         * this exact value.
         */
        private int getRightEdgeX() {
            if (ballView == null) return 0;
            return getScreenWidth();
        }

        private int getLeftEdgeX() {
            return 0;
        }

        /**
         * Returns 0 when no window manager is set, which sends the hide zone's vertical centre to
         * the top.
         */
        private int getScreenHeight() {
            return windowManager == null ? 0 : windowManager.getDefaultDisplay().getHeight();
        }

        /**
         * API 30 and later read the current window bounds; older versions use the default
         * display's width.
         */
        private int getScreenWidth() {
            if (windowManager == null) {
                return 0;
            } else if (Build.VERSION.SDK_INT >= 30) {
                return windowManager.getCurrentWindowMetrics().getBounds().width();
            } else {
                return windowManager.getDefaultDisplay().getWidth();
            }
        }

        private void applyPopupInfo(PopupInfo popupInfo) {
            if (ballView != null) {
                ballView.setTipsData(popupInfo);
            }
        }

        /**
         * When show is true, the hide icon is created and added on the first call of a drag and
         * then slid in; later calls only update the hover state. When show is false, any running
         * slide animation is cancelled and the icon is removed. Window manager exceptions are
         * printed and swallowed.
         */
        private void toggleHideIcon(boolean show) {
            try {
                if (show) {
                    if (hideIcon == null || ballView == null) {
                        if (hideIcon == null && ballView != null) {
                            // A freshly added icon always starts with no hover.
                            if (inHideZone) {
                                inHideZone = false;
                            }
                            Context context = ballView.getContext();
                            if (context == null || windowManager == null) {
                                return;
                            }
                            hideIcon = new FloatingHideView(context);
                            windowManager.addView(hideIcon, hideLayoutParams);
                            showHideIcon();
                        }
                    } else {
                        updateHideZone();
                    }
                } else {
                    if (hideAnimator != null) {
                        if (hideAnimator.isRunning()) {
                            hideAnimator.cancel();
                        }
                        hideAnimator = null;
                    }
                    if (windowManager != null && hideIcon != null) {
                        windowManager.removeView(hideIcon);
                    }
                    if (hideIcon != null) {
                        hideIcon = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Acts only when the ball was dropped into, or shaken into, the hide zone, and it clears
         * the flag first so a second call does nothing. In full-screen mode the ball is reported
         * and hidden at once. Otherwise the ball is hidden and the guide dialog opens, unless a
         * dialog is already showing.
         */
        private void showFloatingMenu() {
            if (!inHideZone) {
                return;
            }
            inHideZone = false;
            if (ballView == null || ballView.getContext() == null) {
                return;
            }
            try {
                if (fullScreenMode) {
                    reportBallUsage();
                    hide();
                } else {
                    if (activityRef == null) {
                        return;
                    }
                    if (floatingMenu != null && floatingMenu.isShowing()) {
                        return;
                    }
                    hide();
                    floatingMenu =
                            FloatingGuideDialog.showGuide(activityRef.get(),
                                    new FloatingGuideDialog.GuideListener() {
                                        @Override
                                        public void onHide() {
                                            reportBallUsage();
                                            hide();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Restores the position from the start of the drag and
                                            // shows the ball again on the same activity, so
                                            // cancelling puts it back where it was picked up.
                                            savedX = downX;
                                            savedY = downY;
                                            showOnCurrentActivity();
                                        }

                                        @Override
                                        public void onDismissed(boolean dontRemind) {
                                            //不再提醒，需要记录在本地持久化存储中
                                            floatingMenu = null;
                                            // The preference is written only when the choice
                                            // changes. Once it is true, later drops skip the
                                            // dialog.
                                            if (dontRemind != fullScreenMode) {
                                                fullScreenMode = dontRemind;
                                                try {
                                                    SdkPreferences.setIgnoreFloatingHideGuide(dontRemind);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets inHideZone by testing whether two circles overlap. hideX is the icon's centre x,
         * rounded. hideY is half the screen height minus the icon height plus the icon's centre y,
         * rounded, and is compared directly with layoutParams.y. The ball's centre x includes the
         * left tip width because the window's x is the left edge of the whole view. For example,
         * an icon radius of 40 and a ball width of 60 give a threshold of 71: dx=dy=50 gives 5000
         * ≤ 5041, which is inside, while dx=51 gives 5101, which is outside.
         */
        private void updateHideZone() {
            if (ballView == null || layoutParams == null || hideIcon == null || hideLayoutParams == null) {
                return;
            }
            int screenH = getScreenHeight();
            float hideCenterX = hideIcon.getHideIconCenterX();
            float hideCenterY = hideIcon.getHideIconCenterY();
            int hideX = (int) (hideCenterX + 0.5f);
            int hideY = (int) (0.5f * screenH - hideIcon.getHeight() + hideCenterY + 0.5f);
            int leftTipsWidth = tipsLeft != null
                    && tipsLeft.getVisibility() == View.VISIBLE
                    ? tipsLeft.getWidth() : 0;
            int ballHalfWidth = ballView.getViewWidth() / 2;
            int ballCenterX = leftTipsWidth + layoutParams.x + ballHalfWidth;
            int ballCenterY = layoutParams.y;
            int dx = ballCenterX - hideX;
            int dy = ballCenterY - hideY;
            int threshold = hideIcon.getHideIconRadius() + ballHalfWidth + 1;
            //小球中心与删除icon中心的距离不超过两者半径之和时，视为进入删除区
            inHideZone = dx * dx + dy * dy <= threshold * threshold;
            hideIcon.setIconHovered(inHideZone);
        }

        /**
         * Keeps the icon invisible until a posted runnable runs after layout, when its height is
         * known. It then starts one icon height below its place and slides up to 0 over 300 ms. If
         * that fails, it is shown in place with no animation.
         */
        private void showHideIcon() {
            if (hideIcon == null) return;
            hideIcon.setVisibility(View.INVISIBLE);
            hideIcon.setBackgroundResource(
                    ResourceIds.getResourceId("drawable", "mumu_sdk_floating_hide_bg"));
            hideIcon.post(new Runnable() {
                @Override
                public void run() {
                    if (hideIcon == null) return;
                    try {
                        hideIcon.setVisibility(View.VISIBLE);
                        hideIcon.setTranslationY(hideIcon.getHeight());
                        ObjectAnimator slideUp = new ObjectAnimator();
                        slideUp.setTarget(hideIcon);
                        slideUp.setPropertyName("translationY");
                        slideUp.setFloatValues(0.0f);
                        slideUp.setInterpolator(new AccelerateInterpolator());
                        slideUp.setDuration(300L);
                        slideUp.start();
                        hideAnimator = slideUp;
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideIcon.setVisibility(View.VISIBLE);
                        hideIcon.setTranslationY(0.0f);
                        hideAnimator = null;
                    }
                }
            });
        }

        /**
         * Collects the game uid, package name and app label, taking the context from the ball view
         * first and the activity second. A failure leaves the remaining values as empty strings,
         * and the report is still sent from the finally block.
         */
        private void reportBallUsage() {
            String pkg = "";
            String gameUid = "";
            String appName = "";
            Context context = null;
            try {
                UserInfo2 userInfo = AccountManager.getCurrentUser();
                if (userInfo != null) {
                    gameUid = userInfo.getGameUid();
                }
                if (ballView != null) {
                    context = ballView.getContext();
                } else if (activityRef != null) {
                    context = activityRef.get();
                }
                if (context != null) {
                    pkg = context.getPackageName();
                    ApplicationInfo ai = context.getApplicationInfo();
                    PackageManager pm = context.getPackageManager();
                    if (pm != null && ai != null) {
                        appName = ai.loadLabel(pm).toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    Analytics.reportBallHidden(gameUid, pkg, appName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Picks a side from the ball's centre against half the screen width, or from nearness to
         * an edge, checking the left side first. For example, on a 1080 px screen with a 60 px
         * ball, x=500 gives a centre of 530, which is ≤ 540, so it snaps to 0; x=520 gives 550, so
         * it snaps to 1080. The tip bubble goes on the side away from that edge.
         */
        private void snapToEdge() {
            if (ballView == null) return;
            boolean hasTips = ballView.hasVisibleTips();
            float startX;
            if (isOnLeftHalf() || isNearLeftEdge()) {
                startX = getLeftEdgeX();
                if (hasTips) {
                    ballView.setRightTipsShown(true);
                }
            } else if (isOnRightHalf() || isNearRightEdge()) {
                startX = getRightEdgeX();
                if (hasTips) {
                    ballView.setRightTipsShown(false);
                }
            } else {
                return;
            }
            // A ball already tucked by auto-hide is not animated again.
            if (ballState == BallState.HIDE) {
                return;
            }
            ballState = BallState.ANIM;
            if (layoutParams == null) return;
            // Animates x linearly over 300 ms. Touches are swallowed in ANIM, so nothing changes
            // position mid-animation.
            ValueAnimator animator = ValueAnimator.ofFloat(layoutParams.x, startX);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Goes back to IDLE and arms auto-hide only if nothing, such as a re-show,
                    // changed the state during the animation.
                    if (BallState.ANIM.equals(ballState)) {
                        ballState = BallState.IDLE;
                        scheduleAutoHide();
                    }
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value instanceof Float) {
                        float f = (float) value;
                        updateBallPosition((int) f, layoutParams.y);
                    }
                }
            });
            animator.start();
        }

        /**
         * Counts the left tip width as part of x. For example, with a 1080 px screen and a 60 px
         * ball, any x of 930 or more is near the right edge.
         */
        public boolean isNearRightEdge() {
            if (layoutParams == null || ballView == null) {
                return false;
            }
            int leftTipsWidth = tipsLeft != null && tipsLeft.getVisibility() == View.VISIBLE
                    ? tipsLeft.getWidth() : 0;
            return layoutParams.x + leftTipsWidth >= getScreenWidth() - 2.5f * ballView.getViewWidth();
        }

        /**
         * Within 1.5 ball widths of the left: 90 px or less with a 60 px ball.
         */
        public boolean isNearLeftEdge() {
            if (layoutParams == null || ballView == null) {
                return false;
            }
            int leftTipsWidth = tipsLeft != null && tipsLeft.getVisibility() == View.VISIBLE
                    ? tipsLeft.getWidth() : 0;
            return layoutParams.x + leftTipsWidth <= 1.5f * ballView.getViewWidth();
        }

        /**
         * Replaces any pending auto-hide. After 3 s the ball tucks toward its edge and enters
         * HIDE, but only if it is still IDLE and sits exactly at x 0 or x equal to the screen
         * width. A ball left anywhere else is never auto-hidden.
         */
        private void scheduleAutoHide() {
            if (ballView == null) return;
            if (hideRunnable != null) ballView.removeCallbacks(hideRunnable);
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (layoutParams == null || ballView == null) return;
                    if (!BallState.IDLE.equals(ballState)) return;
                    if (layoutParams.x != getLeftEdgeX() && layoutParams.x != getRightEdgeX()) return;
                    ballView.setBallGravity(isNearLeftEdge()
                            ? Gravity.START : Gravity.END);
                    ballState = BallState.HIDE;
                }
            };
            ballView.postDelayed(hideRunnable, 3000);
        }

        /**
         * The bubble goes on the right of the ball when the ball sits on the left, by the same
         * rule snapToEdge uses.
         */
        public boolean shouldShowRightTips() {
            return isOnLeftHalf() || isNearLeftEdge();
        }

        /**
         * Both half tests are inclusive, so a ball centred exactly on the midpoint passes both;
         * callers check the left side first. Any exception yields false.
         */
        private boolean isOnRightHalf() {
            boolean result = false;
            if (layoutParams != null && ballView != null) {
                try {
                    int leftTipsWidth = tipsLeft != null && tipsLeft.getVisibility() == View.VISIBLE ? this.tipsLeft.getWidth() : 0;
                    int centerX = ballView.getViewWidth() / 2;
                    result = leftTipsWidth + layoutParams.x + centerX >= getScreenWidth() / 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        private boolean isOnLeftHalf() {
            boolean result = false;
            if (layoutParams != null && ballView != null) {
                try {
                    int leftTipsWidth = tipsLeft != null && tipsLeft.getVisibility() == View.VISIBLE ? this.tipsLeft.getWidth() : 0;
                    int centerX = ballView.getViewWidth() / 2;
                    result = leftTipsWidth + layoutParams.x + centerX <= getScreenWidth() / 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Used when a touch wakes an auto-hidden ball: gravity goes back to centre and the state
         * to IDLE, which lets later drags and snaps run.
         */
        private void resetBall() {
            if (ballView == null) return;
            ballView.setBallGravity(Gravity.CENTER);
            ballState = BallState.IDLE;
        }

        /**
         * Passes to the ball view's lock indicator: true when locking and false when unlocking.
         */
        private void setLeftTipsVisible(boolean visible) {
            if (ballView != null) {
                ballView.setLockVisible(visible);
            }
        }

        /**
         * Passes to the ball view's red dot; the popup callback sets it from showRedDot.
         */
        private void setRightTipsVisible(boolean visible) {
            if (ballView != null) {
                ballView.setRedDot(visible);
            }
        }

        private void moveBallBy(float dx, float dy) {
            if (layoutParams != null) {
                updateBallPosition(layoutParams.x + (int) dx, layoutParams.y + (int) dy);
            }
        }

        /**
         * Always resets the lock. The window is removed only while the ball is attached and
         * showing, so a repeated call does nothing else. It unregisters from the global dispatcher
         * and saves the last press position for the next show.
         */
        private void hide() {
            Logger.debug("MuMuFloatingManager", "hide: mShowing = " + showing);
            lockState = TouchLockState.UNLOCK;
            if (ballView != null && ViewCompat.isAttachedToWindow(ballView) && showing) {
                showing = false;
                if (windowManager != null) {
                    windowManager.removeView(ballView);
                }
                if (hideRunnable != null && ballView != null) {
                    ballView.removeCallbacks(hideRunnable);
                }
                DispatcherHolder.globalDispatcher.unregister(this);
                if (layoutParams != null) {
                    savedX = downX;
                    savedY = downY;
                }
            }
        }

        /**
         * Builds a new ball view and panel window parameters at savedX and savedY, using the
         * activity's window manager. FLAG_NOT_FOCUSABLE keeps input focus with the activity. It
         * also sets up the main-thread long-press runnables, the hide-icon parameters and, when
         * needed, the shake watcher. show calls it before the view is added.
         */
        public void init(Activity activity) {
            activityHash = activity.hashCode();
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            ballView = new MuMuBallView(activity);
            tipsRight = ballView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_tips_view_right"));
            tipsLeft = ballView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_tips_view_left"));
            ballView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_view_container"));
            ballView.setOnTouchListener(this);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.START;
            WindowCompatUtils.applyDisplayCutoutMode(activity, layoutParams);
            layoutParams.x = savedX;
            layoutParams.y = savedY;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            handler = new Handler(Looper.getMainLooper());
            // Runs after a one-second press while unlocked. It shows a toast, may add an unlock
            // tip, locks the ball, shows the lock indicator and snaps it to an edge. The tip goes
            // on the right unless the ball is near the right edge and not near the left.
            lockRunnable = new Runnable() {
                @Override
                public void run() {
                    if(ballView != null) {
                        Toast.makeText(ballView.getContext(),
                                ballView.getContext().getString(
                                ResourceIds.getResourceId("string", "mumu_sdk_ball_view_tips_toast_lock")),
                                Toast.LENGTH_SHORT).show();
                        if (SdkPreferences.shouldShowBallUnlockTips()) {
                            if (!ballView.hasVisibleTips()) {
                                if (isNearLeftEdge() || !isNearRightEdge()) {
                                    ballView.setPendingTipsRight(true);
                                } else {
                                    ballView.setPendingTipsRight(false);
                                }
                            }

                            ballView.addUnlockTip(false);
                        }

                        ballView.performHapticFeedback(0);
                        lockState = TouchLockState.LOCK;
                        setLeftTipsVisible(true);
                        snapToEdge();
                    }
                }
            };

            // Runs after a one-second press while locked. clickEnabled is cleared so that
            // releasing the finger does not also count as a click.
            unlockRunnable = new Runnable() {
                @Override
                public void run() {
                    clickEnabled = false;
                    if(ballView != null) {
                        Toast.makeText(ballView.getContext(),
                                ballView.getContext().getString(
                                        ResourceIds.getResourceId("string", "mumu_sdk_ball_view_tips_toast_unlock")),
                                Toast.LENGTH_SHORT).show();
                        lockState = TouchLockState.UNLOCK;
                        ballView.performHapticFeedback(0);
                        setLeftTipsVisible(false);
                    }
                }
            };
            // When the lock tips preference is set, the pending tip bubble is placed on the right
            // side.
            if (SdkPreferences.shouldShowBallLockTips()) {
                ballView.setPendingTipsRight(true);
            }
            if (activityRef != null) {
                activityRef.clear();
            }

            activityRef = new WeakReference<>(activity);
            // Hide-icon parameters are rebuilt for each activity from the current screen height.
            hideLayoutParams = FloatingHideView.createLayoutParams(activity, getScreenHeight());
            hideIcon = null;
            inHideZone = false;
            floatingMenu = null;
            fullScreenMode = SdkPreferences.isIgnoreFloatingHideGuide();
            // At most one watcher exists at a time, and none is created when ProcessChecker
            // reports a special build. It listens on the activity passed to this init.
            if (!ProcessChecker.isSpecialBuild() && orientationWatcher == null) {
                orientationWatcher = new ShakeDetector(new ShakeDetector.ShakeCallback() {
                    @Override
                    public void onShake() {
                        // Ignored while the owning activity is paused or the dialog is open. A
                        // hidden ball is shown again. Otherwise the shake acts like a drop into
                        // the hide zone, recording the current position as the press position so
                        // that cancelling returns the ball here.
                        if (!resumed) return;
                        if (floatingMenu != null && floatingMenu.isShowing()) return;
                        if (!showing) {
                            showOnCurrentActivity();
                            return;
                        }
                        inHideZone = true;
                        if (layoutParams != null) {
                            downX = layoutParams.x;
                            downY = layoutParams.y;
                        }
                        showFloatingMenu();
                    }
                });
                orientationWatcher.setListening(activity, true);
            }
        }

        /**
         * Applied only for the owning activity; events from other activities are ignored.
         */
        public void setResumed(Activity activity, boolean resumed) {
            if (activityHash == activity.hashCode()) {
                this.resumed = resumed;
            }
        }

        @Nullable
        public MuMuBallView getBallView() {
            return ballView;
        }

        private boolean isOwnedBy(@NonNull Activity activity) {
            return activityHash == activity.hashCode();
        }

        /**
         * Does nothing while the ball is showing. Otherwise it destroys any old view, initialises
         * the ball for this activity, adds the window and posts a snap that runs after layout,
         * when the ball's width is known.
         */
        public void show(Activity activity) {
            Logger.debug("MuMuFloatingManager", "show: mShowing = " + showing);
            if (!showing) {
                showing = true;
                if (ballView != null) {
                    destroy();
                }
                init(activity);
                try {
                    if(windowManager != null) {
                        windowManager.addView(ballView, layoutParams);
                        WindowCompatUtils.copySystemUiVisibility(activity, ballView);
                    }

                    ballState = BallState.IDLE;
                    ballView.post(new Runnable() {
                        @Override
                        public void run() {
                            snapToEdge();
                        }
                    });
                } catch (WindowManager.BadTokenException e) {
                    Logger.error("MuMuFloatingManager", "show: add ball crash");
                    showing = false;
                    windowManager = null;
                    ballView = null;
                    e.printStackTrace();
                    return;
                }
                DispatcherHolder.globalDispatcher.unregister(this);
                DispatcherHolder.globalDispatcher.register(this);
            }
        }

        /**
         * Shows the ball again on the weakly held activity if that activity still exists and is
         * not finishing. Exceptions are printed and swallowed.
         */
        public void showOnCurrentActivity() {
            if (activityRef == null) {
                return;
            }
            try {
                Activity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                show(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Tears down in order: pending long-presses, the ball window through hide, the hide icon,
         * the dialog and the shake watcher. References are then dropped so later calls do little.
         * savedX and savedY are kept, so the next init reuses the position.
         */
        public void destroy() {
            if (handler != null) {
                handler.removeCallbacks(lockRunnable);
                handler.removeCallbacks(unlockRunnable);
            }
            hide();
            try {
                if (windowManager != null && hideIcon != null) {
                    windowManager.removeView(hideIcon);
                }
                if (floatingMenu != null && floatingMenu.isShowing()) {
                    try {
                        floatingMenu.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                toggleHideIcon(false);
                if (activityRef != null) {
                    Activity activity = activityRef.get();
                    // The watcher is stopped only while the activity can still be reached. If the
                    // activity has been collected, the watcher reference is kept.
                    if (orientationWatcher != null && activity != null) {
                        orientationWatcher.setListening(activity, false);
                        orientationWatcher = null;
                    }
                    activityRef.clear();
                    activityRef = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ballView = null;
            windowManager = null;
            inHideZone = false;
        }
    }

}
