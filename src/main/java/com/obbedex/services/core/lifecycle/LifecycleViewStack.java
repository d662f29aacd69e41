/*
 * Keeps an ordered stack of LifecycleViewProvider views layered over a host activity in a
 * full-screen panel window. attachActivity must run first: it registers mCallback with
 * LifecycleFunction for activity events and back presses, and it watches the activity so onRestore
 * can attach again. enter lazily builds the window manager and a BackPressFrameLayout root, hides
 * the current top and adds the new view. pop and closeAll tear views down, detach the root window
 * when the stack empties and run queued dismiss tasks. A single WebViewEx is cached and handed out
 * again while it has no parent.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obbedex.services.external.hex.ActivityWatcher;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.view.webview.WebViewHandler;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.WindowCompatUtils;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewRecycler;

import java.util.ArrayList;

/**
 *          加入生命周期的View堆栈
 */
public class LifecycleViewStack implements ActivityWatcher.RestoreListener {
    public static final String TAG = "LifeViewStack";
    /**
     * Ordered bottom to top; the last element is the visible top and the only one that gets
     * activity events.
     */
    public final ArrayList<LifecycleViewProvider> mStack = new ArrayList<>();
    /**
     * Run once by the next closeAll and then cleared; adding to it and copying it both lock this
     * object.
     */
    public final ArrayList<Runnable> mRunOnDismiss = new ArrayList<>();
    private final ActivityWatcher mWatcher = new ActivityWatcher(TAG);
    /**
     * Passes host activity events to the top view only; onBackPressed returns false only when the
     * stack is empty.
     */
    private final LifecycleFunction.SimpleCallback mCallback = new LifecycleFunction.SimpleCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Logger.d(TAG, "onActivityResult", requestCode, resultCode, data);
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public boolean onBackPressed() {
            LifecycleViewProvider top = getTop();
            Logger.d(TAG, "onBackPressed", top);
            if (top != null) {
                // When the top declines, it is popped, so each back press closes one view while
                // any remain.
                if (top.onBackPressed()) {
                    //已消费
                    return true;
                }

                pop(top);
                return true;
            }

            return false;
        }

        @Override
        public void onDestroy() {
            Logger.d(TAG, "onDestroy");
            if (!mStack.isEmpty()) {
                // Only the top view gets onDestroy here; lower views are not destroyed and stay in
                // mStack.
                mStack.get(mStack.size() - 1).onDestroy();
            }
        }

        @Override
        public void onStart() {
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).onStart();
            }
        }

        @Override
        public void onStop() {
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).onStop();
            }
        }
    };

    @Nullable
    private Activity mGameActivity = null;
    /**
     * 统一使用一个WebView池复用一个WebView
     */
    private WebViewEx mReusedWebViewEx = null;
    @Nullable
    private WindowManager mWindowManager = null;
    @Nullable
    private ILifecycleStartActivity mLifecycleInstance = null;
    /**
     * 挂在WindowManager上的rootView
     */
    @Nullable
    private BackPressFrameLayout mRootView = null;

    /**
     * Destroys the view, then removes its root from the window root and drops it from mStack;
     * works at any position, and null is ignored.
     */
    private void closeOne(LifecycleViewProvider lifeView) {
        if (lifeView != null) {
            lifeView.onDestroy();

            if (mRootView != null) {
                mRootView.removeView(lifeView.getRootView());
            }
            mStack.remove(lifeView);
        }
    }

    private WindowManager.LayoutParams getParam() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Full-screen panel window placed over the application window, with cutout handling
        // adjusted for the current activity.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = 1;
        params.gravity = Gravity.START;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        WindowCompatUtils.applyDisplayCutoutMode(mGameActivity, params);

        return params;
    }

    private void initLayout() {
        // Without an activity nothing is built, and enter then gives up because the root is null.
        if (mGameActivity == null) {

        } else if (mWindowManager == null || mRootView == null) {
            WindowManager newWM = (WindowManager) mGameActivity.getSystemService(Context.WINDOW_SERVICE);
            BackPressFrameLayout newRootV = new BackPressFrameLayout(mGameActivity).setCallback(mCallback);

            mWindowManager = newWM;
            mRootView = newRootV;
        }
    }

    /**
     * true shows the root and adds it to the window unless it already has a parent; false hides it
     * and removes it if attached. Failures are only logged, so enter still completes when the
     * window add fails.
     */
    private void prepareRootView(boolean attach) {
        if (mRootView == null || mWindowManager == null) {
            Logger.e(TAG, new IllegalAccessError("fail to prepareRootView for rootView/window is null"));
        } else {
            if (attach) {
                mRootView.setVisibility(View.VISIBLE);
                if (mRootView.getParent() != null) {
                    Logger.e(TAG, "already attach,ignore this");
                } else {
                    try {
                        // Copies the activity's system UI visibility onto the root before adding
                        // it, so the overlay matches the host window.
                        WindowCompatUtils.copySystemUiVisibility(mGameActivity, mRootView);
                        mWindowManager.addView(mRootView, getParam());
                    } catch (WindowManager.BadTokenException e) {
                        Logger.e(TAG, e, "Fail to add root View ");
                    } catch (Throwable e) {
                        Logger.e(TAG, e, "Fail to add root View ");
                    }
                }
            } else {
                mRootView.setVisibility(View.GONE);
                if (mRootView.getParent() == null) {
                    Logger.e(TAG, "already detach,ignore this");
                } else {
                    try {
                        if (mWindowManager != null) {
                            mWindowManager.removeView(mRootView);
                        }
                    } catch (Throwable e) {
                        Logger.e(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * 获取一个WebView缓存
     */
    @Nullable
    public WebViewEx acquireWebView(Context context) {
        // With reuse disabled or no activity, each call gets a new WebView built from the given
        // context.
        if (AppFlags.isWebViewReuseDisabled()) {
            return WebViewHandler.obtainWebView(context, true);
        } else if (mGameActivity == null) {
            Logger.e(TAG, "acquireWebView when mGameActivity is null");
            return WebViewHandler.obtainWebView(context, true);
        } else if (mReusedWebViewEx != null && mReusedWebViewEx.getParent() == null) {
            return mReusedWebViewEx;
        } else {
            mReusedWebViewEx = WebViewHandler.obtainWebView(mGameActivity, true);
            return mReusedWebViewEx;
        }
    }

    /**
     * 当前Activity的生命周期开始管理lifecycle逻辑
     */
    public void attachActivity(Activity activity) {
        Logger.d(TAG, "attachActivity", activity, this);

        // Switching to a different activity tears down every view and the old root, because the
        // root was built from the old activity.
        if (mGameActivity != null && mGameActivity != activity) {
            closeAll();

            if (mRootView != null) {
                mRootView.removeAllViews();
            }
            mRootView = null;
            mWindowManager = null;
        }
        //清理原缓存的WebView
        removeWebViewCache();
        //监听该Activity，以便之后通过onRestore重新attach
        mWatcher.watch(activity, this);

        mGameActivity = activity;
        // The returned instance is what enter requires and what providers use to start activities.
        mLifecycleInstance = LifecycleFunction.attach(activity, mCallback);
    }

    @Override
    public void onRestore(Activity activity) {
        Logger.d(TAG, "onRestore", activity, this);
        attachActivity(activity);
    }

    /**
     * 关闭所有view,但是栈本身还在
     */
    public void closeAll() {
        Logger.d(TAG, "closeAll");
        // Every view is destroyed, not just the top, and their views leave the root through one
        // removeAllViews call.
        for (LifecycleViewProvider item : mStack) {
            item.onDestroy();
        }
        mStack.clear();
        if (mRootView != null) {
            mRootView.removeAllViews();

            prepareRootView(false);
        }

        ArrayList<Runnable> cacheRunOnDismiss;
        synchronized (this) {
            // Tasks are copied and cleared under the lock and run outside it, so a task that calls
            // runOnDismiss queues work for the next closeAll.
            cacheRunOnDismiss = new ArrayList<>(mRunOnDismiss);
            mRunOnDismiss.clear();
        }

        for (Runnable item : cacheRunOnDismiss) {
            if (item != null) {
                item.run();
            }
        }
    }

    public void destroy() {
        if (mGameActivity != null) {
            mWatcher.unwatch(mGameActivity);
            detachActivity(mGameActivity);
        }
    }

    public void detachActivity(Activity inActivity) {
        Logger.d(TAG, "detachActivity", inActivity, this);
        // Ignored for any activity other than the attached one.
        if (mGameActivity == inActivity) {
            closeAll();

            if (mRootView != null) {
                mRootView.removeAllViews();
            }
            prepareRootView(false);

            // Unregisters the callback; enter then fails until attachActivity runs again.
            LifecycleFunction.detach(inActivity, mCallback);

            mGameActivity = null;
            mRootView = null;
            mWindowManager = null;
            mLifecycleInstance = null;

            removeWebViewCache();
        }
    }

    public void enter(LifecycleViewProvider provider) {
        initLayout();
        // The provider must be non-null and an activity attached; otherwise the request is logged
        // and dropped.
        if (provider == null || mRootView == null || mGameActivity == null || mLifecycleInstance == null || mWindowManager == null) {
            Logger.e(TAG, "fail to enter:" + provider + mGameActivity + mRootView + mLifecycleInstance + mWindowManager);
            return;
        }

        LifecycleViewProvider top = getTop();
        if (top != null) {
            Logger.d(TAG, "stop current top view", top);
            // The old top is stopped and made invisible, not removed, so pop can show it again
            // later.
            top.onStop();
            if (top.getRootView() != null) {
                top.getRootView().setVisibility(View.INVISIBLE);
            }
        }

        // callOnAttach inflates the content, and throws if that yields null, before the view is
        // added to the root.
        provider.callOnAttach(this, mGameActivity, mRootView, mLifecycleInstance);
        mRootView.setVisibility(View.VISIBLE);
        mRootView.addView(provider.getRootView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mStack.add(provider);
        provider.onStart();

        // The root joins the window last; later enters only log that it is already attached.
        prepareRootView(true);

        Logger.d(TAG, "enter", provider);
    }

    @Nullable
    public Activity getRootActivity() {
        return mGameActivity;
    }

    public LifecycleViewProvider getTop() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /**
     * Example: with stack [A, B], pop(B) closes B, then A becomes top, gets onStart and is shown.
     * pop(A) closes only A and leaves B on top untouched. Popping the last view calls closeAll,
     * which hides the root window and runs the dismiss tasks.
     */
    public void pop(LifecycleViewProvider previous) {
        Logger.d(TAG, "pop", previous);
        // Read before closing, because closeOne changes the top.
        LifecycleViewProvider top = getTop();
        //先关闭再判断当前是否是top-est view
        closeOne(previous);
        if (top != previous) {
            //只关闭当前view,如果不是堆栈top-est的view就不用full close,否则完全关闭
            Logger.d(TAG, "not the top-est view, do nothing.");
        } else {
            LifecycleViewProvider newTop = getTop();
            if (newTop == null) {
                Logger.d("lifeView Stack is empty");
                closeAll();
            } else {
                //抛出现有的view直接显示
                Logger.d(TAG, "show current top view instead");
                newTop.onStart();

                if (newTop.getRootView() != null) {
                    newTop.getRootView().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void removeWebViewCache() {
        // Cleared afterwards so acquireWebView creates a new view on its next call.
        WebViewRecycler.destroyWebView(mReusedWebViewEx);
        mReusedWebViewEx = null;
    }

    public void replace(LifecycleViewProvider provider) {
        Logger.d(TAG, "replace", provider);
        LifecycleViewProvider top = getTop();
        // The old top is destroyed without showing the view below; enter then stops and hides that
        // view again before stacking the new one. On an empty stack this is a plain enter.
        closeOne(top);
        enter(provider);
    }

    /**
     * Queued tasks run at the next closeAll, whether from pop emptying the stack, from detach or
     * from a switch to another activity.
     */
    public void runOnDismiss(Runnable runnable) {
        synchronized (this) {
            mRunOnDismiss.add(runnable);
        }
    }
}
