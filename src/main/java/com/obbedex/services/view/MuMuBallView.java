/*
 * Floating ball view that shows a full ball or a half ball docked at either edge, with a count or
 * dot badge, a lock marker and a queue of tip bubbles. Setters such as setBallGravity, setRedDot
 * and setLockVisible store a flag and call updateViews, which recomputes every icon's visibility,
 * drawable and badge placement from those flags and from the current side insets. setTipsData
 * fills the tip queue and showNextTip shows its head in the left or right bubble. Closing or
 * tapping a bubble advances the queue, and a tap on the ball or a tip opens a URL in H5 mode or
 * through the lifecycle launcher.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.H5LaunchDelegate;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.lifecycle.LaunchLifecycleView;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.AnalyticsTracker;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.external.hex.ProcessChecker;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.PopupInfo;
import com.obbedex.services.external.hex.TapTracker;
import com.obbedex.services.external.hex.WindowCompatUtils;

import java.util.ArrayList;

public class MuMuBallView extends RelativeLayout implements WindowCompatUtils.CutoutCallback {
    private ImageView newBadge;
    private View lockIcon;
    private ImageView centerIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private MuMuBallTipsViewLeft leftTips;
    private MuMuBallTipsViewRight rightTips;
    private BadgeDrawable badgeDrawable;
    private float ballSize;
    /**
     * Tips still waiting to be shown; the head is removed when it is displayed, so the list never
     * holds the tip on screen.
     */
    private ArrayList<PopupInfo.PopupItem> pendingTips;
    private PopupInfo.PopupItem currentTip;
    /**
     * Number shown on the badge; showNextTip sets it to the queue size before removing the head,
     * and addUnlockTip increments it.
     */
    private int unreadCount;
    /**
     * One of Gravity.CENTER, START or END: CENTER shows the full ball, START and END show the
     * matching half icon.
     */
    private int ballGravity = Gravity.CENTER;
    private boolean hasRedDot = false;
    private boolean lockShown = false;
    /**
     * Receives the applied window insets and calls back onInsetsChanged, keeping the left and
     * right inset values that updateViews reads.
     */
    private WindowCompatUtils.CutoutInsetsListener insetsHelper = new WindowCompatUtils.CutoutInsetsListener(this);

    public MuMuBallView(@NonNull Context context) {
        this(context, null);
    }

    public MuMuBallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuBallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as the attached root, so the found children live inside this
        // layout; resources are looked up by name at run time.
        LayoutInflater.from(context).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_ball_layout"), (ViewGroup) this, true);
        this.newBadge = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_new"));
        this.lockIcon = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_lock"));
        this.leftTips = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_tips_view_left"));
        this.rightTips = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_tips_view_right"));
        this.centerIcon = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_center"));
        this.leftIcon = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_left"));
        this.rightIcon = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_ball_right"));
        boolean isSpecial = ProcessChecker.isSpecialBuild();
        this.centerIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_floatbt_for_mumu_normal_new"));
        this.leftIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_float_button_for_mumu_hide_new"));
        this.rightIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_float_button_for_mumu_hide_right_new"));
        Resources res = getResources();
        // The special-build check selects a different size resource; ballSize then drives the
        // center icon size and getViewWidth.
        this.ballSize = res.getDimensionPixelSize(isSpecial
                ? ResourceIds.getResourceId("dimen", "mumu_sdk_float_bt_size_simulator")
                : ResourceIds.getResourceId("dimen", "mumu_sdk_float_bt_size"));
        FrameLayout.LayoutParams centerParams = (FrameLayout.LayoutParams) this.centerIcon.getLayoutParams();
        centerParams.width = (int) this.ballSize;
        centerParams.height = centerParams.width;
        this.centerIcon.setLayoutParams(centerParams);
        FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) this.rightIcon.getLayoutParams();
        // Half icons are half the ball wide and a full ball tall, e.g. a 48 px ball gives 24 x 48
        // side icons.
        rightParams.width = (int) this.ballSize / 2;
        rightParams.height = (int) this.ballSize;
        this.rightIcon.setLayoutParams(rightParams);
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) this.leftIcon.getLayoutParams();
        leftParams.width = (int) this.ballSize / 2;
        leftParams.height = (int) this.ballSize;
        this.leftIcon.setLayoutParams(leftParams);
        context.getResources().getString(
                ResourceIds.getResourceId("string", "mumu_sdk_ball_view_tips_content_text_lock"));
        context.getResources().getString(
                ResourceIds.getResourceId("string", "mumu_sdk_ball_view_tips_content_text_unlock"));
        updateViews();
    }

    /**
     * Padding is 20% of the height, rounded, e.g. 30 px gives 6 px; counts above 99 are capped by
     * the drawable.
     */
    private BadgeDrawable createBadgeDrawable(int size, boolean showCount) {
        BadgeDrawable badgeDrawable = new BadgeDrawable();
        badgeDrawable.setPadding(Math.round(size * 0.2f));
        badgeDrawable.setMaxCount(99);
        badgeDrawable.setHeight(size);
        badgeDrawable.setDot(!showCount);
        return badgeDrawable;
    }

    /**
     * Tips with empty text are ignored; otherwise the tap is recorded against the tip URL before
     * the URL is opened.
     */
    private void handleTip(PopupInfo.PopupItem item) {
        if (item == null || TextUtils.isEmpty(item.tips)) {
            return;
        }
        TapTracker.getInstance().recordTap("bubble_tap", item.url);
        openUrl(item.url);
    }

    private void openUrl(String url) {
        if (AppFlags.isH5Mode()) {
            H5LaunchDelegate.launchUrl(getContext(), url);
        } else {
            LaunchLifecycleView.launch(url);
        }
    }

    /**
     * Reads ballGravity, unreadCount, hasRedDot, lockShown and the insets, so it must run after
     * any of them changes.
     */
    private void updateViews() {
        this.centerIcon.setVisibility(ballGravity == Gravity.CENTER ? View.VISIBLE : View.GONE);
        this.leftIcon.setVisibility(ballGravity == Gravity.START ? View.VISIBLE : View.GONE);
        this.rightIcon.setVisibility(ballGravity == Gravity.END ? View.VISIBLE : View.GONE);
        // A count takes priority over the red dot; with only the dot set, the badge is refreshed
        // with a count of 0.
        if (this.unreadCount > 0 || this.hasRedDot) {
            this.newBadge.setVisibility(View.VISIBLE);
            if (this.unreadCount > 0) {
                setUnReadCount(this.unreadCount);
            } else if (this.hasRedDot) {
                setUnReadCount(0);
            }
        } else {
            this.newBadge.setVisibility(View.INVISIBLE);
        }
        this.lockIcon.setVisibility(this.lockShown ? View.VISIBLE : View.INVISIBLE);
        // Only an unlocked centered ball gets the normal drawable; a locked or docked ball uses
        // the hide drawable on the center icon.
        if (!this.lockShown && ballGravity == Gravity.CENTER) {
            this.centerIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_floatbt_for_mumu_normal_new"));
        } else {
            this.centerIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_floatbt_for_mumu_hide_new"));
        }
        ViewGroup.LayoutParams lp = this.newBadge.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            // The badge sits on the end side for a centered or left-docked ball and on the start
            // side for a right-docked one.
            int gravity = (ballGravity == Gravity.CENTER || ballGravity == Gravity.START)
                    ? Gravity.END : Gravity.START;
            flp.gravity = gravity;
            this.newBadge.setLayoutParams(flp);
        }
        ViewGroup.LayoutParams lp2 = this.lockIcon.getLayoutParams();
        if (lp2 instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) lp2;
            // The lock marker sits in a bottom corner, opposite the docked side when docked at END
            // and on the end side otherwise.
            int gravity2 = Gravity.BOTTOM | (ballGravity == Gravity.END ? Gravity.START : Gravity.END);
            flp2.gravity = gravity2;
            this.lockIcon.setLayoutParams(flp2);
        }
        // With an inset on the docked side, show the full ball instead of the half icon
        if ((ballGravity != Gravity.END || insetsHelper.getRightInset() <= 0)
                && (ballGravity != Gravity.START || insetsHelper.getLeftInset() <= 0)) {
            return;
        }
        this.leftIcon.setVisibility(View.GONE);
        this.rightIcon.setVisibility(View.GONE);
        this.centerIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Example: three queued tips make the badge show 3, the first is displayed and two remain; an
     * empty or null queue clears the count and hides both bubbles.
     */
    private void showNextTip() {
        if (this.pendingTips != null && this.pendingTips.size() > 0) {
            setUnReadCount(this.pendingTips.size());
            this.currentTip = this.pendingTips.remove(0);
            // The bubble side follows the ball controller held by FloatingWindowManager; if that
            // controller or its ball is missing, the left bubble is used.
            if (FloatingWindowManager.getInstance() != null
                    && FloatingWindowManager.getInstance().getBall() != null
                    && FloatingWindowManager.getInstance().getBall().shouldShowRightTips()) {
                this.rightTips.setVisibility(View.VISIBLE);
                this.leftTips.setVisibility(View.GONE);
            } else {
                this.rightTips.setVisibility(View.GONE);
                this.leftTips.setVisibility(View.VISIBLE);
            }
            setTipText(this.currentTip.tips);
            this.leftTips.setBubbleType(this.currentTip.bubbleType);
            this.rightTips.setBubbleType(this.currentTip.bubbleType);
            if (this.currentTip != null) {
                Analytics.trackBubbleEvent("bubble_show", this.currentTip.bubbleType);
                return;
            }
            return;
        }
        setUnReadCount(0);
        this.leftTips.setVisibility(View.GONE);
        this.rightTips.setVisibility(View.GONE);
    }

    /**
     * The drawable is created once, sized from the badge view's layout height, and then reused,
     * with only the count changing.
     */
    private void setUnReadCount(int count) {
        this.unreadCount = count;
        if (this.badgeDrawable == null) {
            this.badgeDrawable = createBadgeDrawable(this.newBadge.getLayoutParams().height, true);
            this.badgeDrawable.setDot(false);
        }
        if (this.badgeDrawable != null) {
            this.badgeDrawable.setCount(count);
            this.newBadge.setImageDrawable(this.badgeDrawable);
        }
        // Uses GONE, while updateViews uses INVISIBLE for a hidden badge; which state wins depends
        // on which call ran last.
        this.newBadge.setVisibility(count > 0 || this.hasRedDot ? View.VISIBLE : View.GONE);
    }

    public void setBallGravity(int gravity) {
        this.ballGravity = gravity;
        updateViews();
    }

    @Override
    public void onInsetsChanged(int left, int right) {
        if (this.ballGravity != Gravity.CENTER) {
            Logger.log("MuMuBallView", "onWindowInsetsChange", Integer.valueOf(left), Integer.valueOf(right));
            updateViews();
        }
    }

    /**
     * A null or empty PopupInfo keeps the existing queue; otherwise the queue becomes the
     * PopupInfo's own item list, with no copy made. Both bubbles share one listener, and
     * showNextTip runs right away.
     */
    public void setTipsData(PopupInfo popupInfo) {
        if (popupInfo != null && popupInfo.items != null && popupInfo.items.size() > 0) {
            this.pendingTips = popupInfo.items;
        }
        // Close and tap each log a bubble event for the current tip and then advance to the next
        // one, so every bubble ends in showNextTip.
        MuMuBallTipsViewRight.TipClickListener clickListener = new MuMuBallTipsViewRight.TipClickListener() {
            @Override
            public void onCloseClick() {
                if (currentTip != null) {
                    Analytics.trackBubbleEvent("bubble_close", currentTip.bubbleType);
                }
                showNextTip();
            }

            @Override
            public void onTipClick() {
                handleTip(currentTip);
                if (currentTip != null) {
                    Analytics.trackBubbleEvent("bubble_click", currentTip.bubbleType);
                }
                showNextTip();
            }
        };
        this.leftTips.setClickListener(clickListener);
        this.rightTips.setClickListener(clickListener);
        showNextTip();
    }

    public void setTipText(String tipText) {
        this.leftTips.setTips(tipText);
        this.rightTips.setTips(tipText);
    }

    /**
     * Changes only which side shows the bubble, and only while one is visible (visibility 0 is
     * View.VISIBLE).
     */
    public void setRightTipsShown(boolean rightFacing) {
        if (hasVisibleTips()) {
            if (rightFacing) {
                this.leftTips.setVisibility(View.GONE);
                this.rightTips.setVisibility(View.VISIBLE);
            } else {
                this.leftTips.setVisibility(View.VISIBLE);
                this.rightTips.setVisibility(View.GONE);
            }
        }
    }

    public boolean hasVisibleTips() {
        return this.leftTips.getVisibility() == 0
                || this.rightTips.getVisibility() == 0;
    }

    /**
     * Tapping clears the tap tracker and the red dot. The entry URL opens only when the context is
     * an Activity, and that is also the only case in which the tap is logged.
     */
    public void onBallClick() {
        TapTracker.getInstance().reset();
        this.hasRedDot = false;
        updateViews();
        if (getContext() instanceof Activity) {
            Analytics.track("usercenter_bubble");
            String entryUrl = SdkPreferences.getEntryUrl();
            TapTracker.getInstance().recordTap("ball_tap", entryUrl);
            openUrl(entryUrl);
            AnalyticsTracker.getInstance().track("FloatingBallClick");
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * When no bubble is visible, the unlock tip goes through setTipsData as a one-item PopupInfo,
     * which replaces the queue and shows the tip at once. Otherwise it is appended to the queue
     * and the badge count grows by one.
     */
    public void addUnlockTip(boolean skip) {
        if (!skip) {
            PopupInfo.PopupItem tip = new PopupInfo.PopupItem();
            tip.bubbleType = 7;
            tip.tips = getResources().getString(
                    ResourceIds.getResourceId("string", "mumu_sdk_ball_view_tips_content_text_unlock"));
            tip.url = "";
            if (this.leftTips.getVisibility() != 0 && this.rightTips.getVisibility() != 0) {
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.showRedDot = this.hasRedDot ? 2 : 1;
                popupInfo.items.add(tip);
                popupInfo.popupUrl = "";
                setTipsData(popupInfo);
                return;
            }
            if (this.pendingTips == null) {
                this.pendingTips = new ArrayList<>();
            }
            this.pendingTips.add(tip);
            this.unreadCount++;
            setUnReadCount(this.unreadCount);
        }
    }

    /**
     * Unlike setRightTipsShown, this checks for a non-empty queue rather than a visible bubble, so
     * it can reveal a bubble that is hidden.
     */
    public void setPendingTipsRight(boolean rightFacing) {
        if (this.pendingTips == null || this.pendingTips.size() == 0) {
            return;
        }
        if (rightFacing) {
            this.leftTips.setVisibility(View.GONE);
            this.rightTips.setVisibility(View.VISIBLE);
        } else {
            this.leftTips.setVisibility(View.VISIBLE);
            this.rightTips.setVisibility(View.GONE);
        }
    }

    public void setLockVisible(boolean locked) {
        this.lockShown = locked;
        updateViews();
    }

    public void setRedDot(boolean showDot) {
        this.hasRedDot = showDot;
        updateViews();
    }

    /**
     * Returns 0 when the left bubble is hidden, so callers can add the result to offsets without
     * checking visibility.
     */
    public int getLeftTipsWidth() {
        if (this.leftTips != null && this.leftTips.getVisibility() == 0) {
            return this.leftTips.getWidth();
        }
        return 0;
    }

    public int getRightTipsWidth() {
        if (this.rightTips != null && this.rightTips.getVisibility() == 0) {
            return this.rightTips.getWidth();
        }
        return 0;
    }

    /**
     * Width of the full ball from the dimension resource, not the measured view width, and the
     * same for every gravity.
     */
    public int getViewWidth() {
        return (int) this.ballSize;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        insetsHelper.onApplyInsets(insets);
        return super.onApplyWindowInsets(insets);
    }
}
