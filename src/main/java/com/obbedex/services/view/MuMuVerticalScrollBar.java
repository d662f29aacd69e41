/*
 * Draws a draggable thumb beside a MuMuListView and keeps the two in step in both directions.
 * bindListView installs a scroll listener that maps the list's scroll offset to the thumb's Y
 * position. onTouchEvent turns a drag that starts on the thumb into scrollListBy calls and moves
 * the thumb by the same fraction. updateVisibility shows the bar only when the list can scroll up
 * or down, checked 200 ms after its last call. scrollBarEnabled is cleared on detach and set again
 * on attach, so a pending check does nothing on a detached bar. Touch handling and positioning do
 * nothing until a thumb has been added.
 */
package com.obbedex.services.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ScreenScale;
import com.obbedex.services.external.hex.ViewUtils;

/**
 * 模拟一个可以点击滑动的滚动条
 * 不适用于非ListView滚动控件
 */
public class MuMuVerticalScrollBar extends FrameLayout {

    /**
     * Created lazily on the main looper by updateVisibility and shared with onDetachedFromWindow,
     * which clears its queue.
     */
    private Handler handler = null;
    private MuMuListView listView = null;
    private View thumbView = null;
    private Drawable unselectedDrawable = null;
    private Drawable selectedDrawable = null;

    // 两种资源文件选其一，优先使用资源ID
    private int unselectedResId = -1;
    /**
     * -1 means no resource was given, so setThumbSelected falls back to the generated drawables.
     */
    private int selectedResId = -1;

    /**
     * The list's scroll range, captured when a drag starts on the thumb; every move in that drag
     * scales its delta by this value.
     */
    private float scrollRange = 0;
    /**
     * Y of the previous touch event, so each move scrolls by the delta since the last event rather
     * than since the press.
     */
    private float lastTouchY = 0;

    /**
     * 拖动滑块时列表的滚动倍率
     */
    private float scrollRate = 1;

    /**
     * Cleared on detach so a delayed visibility check posted earlier does nothing; set again on
     * attach.
     */
    private boolean scrollBarEnabled = true;

    public MuMuVerticalScrollBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public MuMuVerticalScrollBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MuMuVerticalScrollBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // 默认不展示滚动条，列表不可滚动时不展示
        setVisibility(View.GONE);
    }

    /**
     * A resource ID takes priority over a generated drawable. Otherwise one generated drawable is
     * built per state on first use and reused on later calls. Does nothing before a thumb exists.
     */
    private void setThumbSelected(boolean selected) {
        Resources res = getResources();
        if (res == null || thumbView == null) {
            return;
        }

        try {
            if (selected) {
                if (selectedResId != -1) {
                    thumbView.setBackgroundResource(selectedResId);
                } else {
                    if (selectedDrawable == null) {
                        selectedDrawable = ViewUtils.createGradientDrawable(res,
                                ResourceIds.getResourceId("color", "mumu_sdk_global_white_30"),
                                Color.WHITE,
                                ScreenScale.toScaledPx(6));
                    }
                    thumbView.setBackground(selectedDrawable);
                }
            } else {
                if (unselectedResId != -1) {
                    thumbView.setBackgroundResource(unselectedResId);
                } else {
                    if (unselectedDrawable == null) {
                        unselectedDrawable = ViewUtils.createGradientDrawable(res,
                                ResourceIds.getResourceId("color", "mumu_sdk_global_white_10"),
                                Color.WHITE,
                                ScreenScale.toScaledPx(6));
                    }
                    thumbView.setBackground(unselectedDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制滚动条是否显示
     */
    public void updateVisibility(){
        // Dropping pending checks first makes rapid calls collapse into a single check 200 ms
        // after the last one.
        if(null != handler){
            handler.removeCallbacksAndMessages(null);
        }

        // 如果滚动条被移除，则不需要再设置可见性。入口可能在延迟器中，所以需要确认状态。
        if(!scrollBarEnabled){
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // 延迟200ms后根据列表是否可滚动决定是否显示
            if (null == handler) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because the bar may have been detached, or the list
                    // unbound, during the delay.
                    if(scrollBarEnabled && null != listView){
                        try {
                            // 列表纵向可滚动时才显示
                            boolean canScroll =
                                listView.canScrollVertically(1) || listView.canScrollVertically(-1);
                            ViewUtils.setViewVisibility(MuMuVerticalScrollBar.this, canScroll ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 200);
        }else{
            // 小于19版本不展示滚动条
            ViewUtils.setViewVisibility(this, View.GONE);
        }
    }

    /**
     * 添加滚动条
     * @param width 滑块宽度
     * @param height 滑块高度
     */
    public void addThumb(int width, int height){
        // Passing -1 for both backgrounds selects the generated drawables.
        addThumbWithBackground(width, height, -1, -1);
    }

    /**
     * 添加滚动条
     * @param width 滑块宽度
     * @param height 滑块高度
     * @param unselectedBackground 非选中背景资源ID
     * @param selectedBackground 选中背景资源ID
     */
    public void addThumbWithBackground(int width, int height, int unselectedBackground, int selectedBackground){
        try {
            Context context = getContext();
            if (null != context) {
                // Stored before setThumbSelected(false) runs, so the first background already
                // follows the caller's choice.
                unselectedResId = unselectedBackground;
                selectedResId = selectedBackground;
                thumbView = new View(context);
                LayoutParams params = new LayoutParams(width, height);
                // The thumb is pinned to the top and moved only through setY, so its Y is its
                // offset within the bar.
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                thumbView.setLayoutParams(params);

                addView(thumbView);
                setThumbSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any scroll listener the list already had. It then schedules a visibility check so
     * the bar appears only if the list's content can scroll.
     */
    public void bindListView(final MuMuListView list) {
        this.listView = list;
        if(null != listView) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        int scrollRange = list.getVerticalScrollRange();
                        int scrollOffset = list.getVerticalScrollOffset();
                        int scrollExtent = list.getVerticalScrollExtent();
                        int offsetStart = 0;
                        // offsetEnd is how far the list can scroll. When the content fits
                        // (offsetEnd <= 0) the thumb is left where it is, which also avoids
                        // dividing by zero.
                        int offsetEnd = scrollRange - scrollExtent;

                        if (offsetEnd > offsetStart) {
                            // 计算滚动条位置
                            float rate = (float) (scrollOffset - offsetStart) / offsetEnd;
                            if (null != thumbView) {
                                float moveRange = getHeight() - thumbView.getHeight();
                                float targetY = moveRange * rate;
                                // Clamping keeps the thumb inside the bar if the offset falls
                                // outside 0..offsetEnd.
                                if (targetY < 0) {
                                    targetY = 0;
                                } else if (targetY > moveRange) {
                                    targetY = moveRange;
                                }
                                thumbView.setY(targetY);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            updateVisibility();
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (null == event) {
            return super.dispatchHoverEvent(null);
        }

        if (null == thumbView){
            return super.dispatchHoverEvent(event);
        }

        int action = event.getAction();
        // Highlights the thumb while a hovering pointer is over it, using the same inclusive
        // bounds test as a touch press. The highlight is removed on hover exit.
        if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) {
            float touchY = event.getY();
            if (touchY >= thumbView.getY() && touchY <= thumbView.getY() + thumbView.getHeight()) {
                setThumbSelected(true);
            } else {
                setThumbSelected(false);
            }
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            setThumbSelected(false);
        }

        // The event is still passed on, so hover handling of the children is unaffected.
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-enables visibility checks when the bar is attached again after a detach.
        super.onAttachedToWindow();
        if(!scrollBarEnabled){
            scrollBarEnabled = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disabling the flag and clearing the queue together means a check already posted cannot
        // run, and a later updateVisibility call cannot post a new one.
        super.onDetachedFromWindow();
        if (scrollBarEnabled) {
            scrollBarEnabled = false;
        }

        if(null != handler){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ListView未绑定或滑块未创建或事件为空即为无效事件
        if (null == listView || null == thumbView || null == event) {
            return super.onTouchEvent(event);
        }

        // A zero height would divide by zero in the move ratio, so an unmeasured bar ignores
        // touches.
        int height = getHeight();
        if (height <= 0) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float touchY = event.getY();
            // Only a press on the thumb starts a drag. It records the start Y and the list's
            // current scroll range for the moves that follow.
            if (touchY >= thumbView.getY() && touchY <= (thumbView.getY() + thumbView.getHeight())) {
                setThumbSelected(true);
                lastTouchY = event.getY();
                scrollRange = listView.getVerticalScrollRange();
            } else {
                // A press outside the thumb gets the default handling instead of starting a drag.
                return super.onTouchEvent(event);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            float touchY = event.getY();

            // Example: bar height 300, finger moves 30 px, rate 1, so ratio is 0.1. With a range
            // of 1000 the list scrolls by (int)(100 + 0.5) = 100 and the thumb moves 30 px; with
            // rate 2 both double.
            float ratio = (touchY - lastTouchY) / height;
            ratio = ratio * scrollRate;
            lastTouchY = touchY;

            // scrollListBy exists from API 19, so on older versions only the thumb moves.
            if (Build.VERSION.SDK_INT >= 19) {
                listView.scrollListBy((int)(scrollRange * ratio + 0.5F));
            }

            // Clamped to 0..(bar height minus thumb height) so the thumb stays inside the bar.
            float range = height - thumbView.getHeight();
            float targetY = thumbView.getY() + (ratio * height);

            if (targetY < 0) {
                targetY = 0;
            } else if (targetY > range) {
                targetY = range;
            }
            thumbView.setY(targetY);
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            setThumbSelected(false);
        }

        // Consumes every event of a drag; up and cancel also clear the highlight.
        return true;
    }

    /**
     * 设置滚动速率
     * @param scrollRate 算2倍速记得填2，默认1
     */
    public void setScrollRate(float scrollRate) {
        // Multiplies both the list scroll and the thumb movement per pixel of finger travel.
        this.scrollRate = scrollRate;
    }
}
