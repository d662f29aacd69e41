package com.brimemex.userterm.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimemex.fatigue.util.ViewUtil;
import com.brimemex.userterm.annotation.TipNameAnnotation;
import com.brimemex.userterm.util.ViewBinder;

/**
 * Navigation controls for a web view.
 */
public class WebViewControlLayout extends RelativeLayout {
    /**
     * Stored before initView runs, because initView reads this field rather than the constructor
     * argument.
     */
    private Context context;

    // Buttons
    @TipNameAnnotation(str_ID = "lib_stop", type = "id")
    private ImageView stopButton;
    @TipNameAnnotation(str_ID = "lib_refresh", type = "id")
    private ImageView refreshButton;
    @TipNameAnnotation(str_ID = "lib_go_back", type = "id")
    private ImageView goBackButton;
    @TipNameAnnotation(str_ID = "lib_go_forward", type = "id")
    private ImageView goForwardButton;

    // Buttons layout
    @TipNameAnnotation(str_ID = "lib_top_delete_layout", type = "id")
    private View deleteLayout;
    @TipNameAnnotation(str_ID = "lib_refresh_layout", type = "id")
    private View refreshLayout;
    @TipNameAnnotation(str_ID = "lib_stop_layout", type = "id")
    private View stopLayout;
    @TipNameAnnotation(str_ID = "lib_go_back_layout", type = "id")
    private View goBackLayout;
    @TipNameAnnotation(str_ID = "lib_go_forward_layout", type = "id")
    private View goForwardLayout;
    @TipNameAnnotation(str_ID = "lib_top_open_browser_layout", type = "id")
    private View openBrowserLayout;

    // Control layout
    @TipNameAnnotation(str_ID = "lib_control_layout", type = "id")
    private View controlLayout;

    public WebViewControlLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The layout and every annotated field are resolved by resource name at runtime. The setters
     * below dereference those fields, so each str_ID must exist in the inflated layout.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resId = ViewUtil.getResourceId(context, "lib_tip_webview_control_layout", "layout");
        // attachToRoot is true, so the inflated children become children of this layout.
        View view = inflater.inflate(resId, this, true);
        // Binding must follow inflation because the fields are looked up in the inflated view.
        ViewBinder.bind(this, view);
        this.setBackgroundColor(Color.parseColor("#ffffff"));
        int padding = ViewUtil.dpToPx(context, 15);
        // Padding is horizontal only; 15 dp is converted to pixels for the current screen density.
        this.setPadding(padding, 0,padding,0);
        // The starting state matches setRefreshImageViewState(true): stop is shown and refresh is
        // hidden.
        refreshLayout.setVisibility(View.GONE);
        stopLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the go back and go forward buttons.
     */
    public void hideGoButtons() {
        // GONE collapses the containers, so their space is released and they no longer take
        // clicks.
        goBackLayout.setVisibility(View.GONE);
        goForwardLayout.setVisibility(View.GONE);
    }

    public void hideRefreshAndStopButtons() {
        // This hides only the inner icons. Their containers keep their space and listeners, and
        // setRefreshImageViewState toggles the containers, so it will not show these icons again.
        refreshButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
    }

    /**
     * Set the listener that performs an action when the delete button is pressed.
     *
     * @param listener the listener to use
     */
    public void setDeleteListener(OnClickListener listener) {
        // Listeners attach to the container layouts, so a tap anywhere on a container triggers
        // them.
        deleteLayout.setOnClickListener(listener);
    }

    /**
     * Set the enabled state of the go back button.
     *
     * @param enabled true if go back has links
     */
    public void setGoBackEnableState(boolean enabled) {
        // A disabled view does not call its click listener, so this also blocks the listener set
        // on the same container.
        goBackLayout.setEnabled(enabled);
    }

    /**
     * Set the listener that performs an action when the go back button is pressed.
     *
     * @param listener the listener to use
     */
    public void setGoBackListener(OnClickListener listener) {
        goBackLayout.setOnClickListener(listener);
    }

    /**
     * Set the enabled state of the go forward button.
     *
     * @param enabled true if GoForward has links
     */
    public void setGoForwardEnableState(boolean enabled) {
        goForwardLayout.setEnabled(enabled);
    }

    /**
     * Set the listener that performs an action when the go forward button is pressed.
     *
     * @param listener the listener to use
     */
    public void setGoForwardListener(OnClickListener listener) {
        goForwardLayout.setOnClickListener(listener);
    }

    /**
     * Set the visibility of the go forward button.
     *
     * @param enabled true if go forward is available
     */
    public void setGoForwardVisibility(boolean enabled) {
        // GONE rather than INVISIBLE, so the remaining buttons close the gap.
        int visibility = (enabled) ? View.VISIBLE : View.GONE;
        goForwardLayout.setVisibility(visibility);
    }

    /**
     * Set the listener that performs an action when the open in browser button is pressed.
     *
     * @param listener the listener to use
     */
    public void setOpenBrowserListener(OnClickListener listener) {
        openBrowserLayout.setOnClickListener(listener);
    }

    /**
     * Shows either the stop or the refresh button.
     *
     * @param refresh true to show the stop button, false to show the refresh button
     */
    public void setRefreshImageViewState(boolean refresh) {
        // The two containers are always switched together, so exactly one of stop and refresh is
        // visible.
        if (refresh) {
            refreshLayout.setVisibility(View.GONE);
            stopLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            stopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set the listener that performs an action when the refresh button is pressed.
     *
     * @param listener the listener to use
     */
    public void setRefreshListener(OnClickListener listener) {
        refreshLayout.setOnClickListener(listener);
    }

    /**
     * Set the listener that performs an action when the stop button is pressed.
     *
     * @param listener the listener to use
     */
    public void setStopListener(OnClickListener listener) {
        stopLayout.setOnClickListener(listener);
    }
}
