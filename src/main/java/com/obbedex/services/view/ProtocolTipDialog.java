/*
 * Non-cancelable dialog that shows a message, an optional clickable link line and up to two
 * buttons, each shown only when its listener is given. createAndShow builds and shows it, and
 * createPrivacyTip is a preset that wires the privacy-agreement confirmation with analytics and a
 * protocol link. onCreate first sets up the window and then binds and scales the views, while
 * onStart sets the window size. Every dismissal reports to the result listener whether the confirm
 * button was pressed.
 */
package com.obbedex.services.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchDelegate;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.LoginBaseFragment;
import com.obbedex.services.external.hex.ScreenScale;
import com.obbedex.services.external.hex.StatisticsTracker;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.login.LoginCallback;

public class ProtocolTipDialog extends Dialog {
    private View closeButton;
    private TextView button1;
    private TextView button2;
    /**
     * Set only by the confirm button, before it dismisses, so dismiss reports true only for a
     * confirm.
     */
    private boolean clicked = false;
    private final CharSequence message;
    private final CharSequence linkText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final OnResultListener resultListener;
    private final OnLinkClickListener linkListener;
    /**
     * -1 here or in cancelTextRes leaves the text from the layout on that button.
     */
    @StringRes
    private final int confirmTextRes;
    @StringRes
    private final int cancelTextRes;
    private View subtitleLayout;
    private TextView subtitleText;
    private TextView subtitleLinkText;
    /**
     * Unscaled width passed through ScreenScale.toPx in applyWindowSize; 0 or less falls back to
     * 344.
     */
    private final int width;
    private View buttonLayout;

    public ProtocolTipDialog(Context context, int width, CharSequence message, OnConfirmListener confirmListener, OnCancelListener cancelListener, OnResultListener resultListener, CharSequence linkText, OnLinkClickListener linkListener, @StringRes int confirmTextRes, @StringRes int cancelTextRes) {
        super(context);
        this.width = width;
        this.message = message;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.resultListener = resultListener;
        this.linkText = linkText;
        this.linkListener = linkListener;
        this.confirmTextRes = confirmTextRes;
        this.cancelTextRes = cancelTextRes;
    }

    /**
     * Returns null for a null context or when building or showing the dialog throws, so callers
     * must handle null.
     */
    public static ProtocolTipDialog createAndShow(Context context, int width, CharSequence message, OnConfirmListener confirmListener, OnCancelListener cancelListener, OnResultListener resultListener, CharSequence linkText, OnLinkClickListener linkListener, @StringRes int confirmText, @StringRes int cancelText) {
        if (context == null) {
            return null;
        }
        try {
            ProtocolTipDialog protocolTipDialog = new ProtocolTipDialog(context, width, message, confirmListener, cancelListener, resultListener, linkText, linkListener, confirmText, cancelText);
            protocolTipDialog.show();
            return protocolTipDialog;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a 400-wide dialog. Confirm runs the caller's callback first and then marks the
     * protocol accepted on loginCallback. The empty cancel listener still makes the second button
     * visible, with its text from the layout (-1). Every dismissal logs a click under one of two
     * labels chosen by didConfirm, and the link opens the protocol URL from ApiClient.
     */
    public static ProtocolTipDialog createPrivacyTip(final Context context, final LoginCallback loginCallback, final OnConfirmListener confirmCallback) {
        if (context == null) {
            return null;
        }
        try {
            // Logs entering page 11 before the dialog is built, using the same page name that the
            // result click is tracked under.
            StatisticsTracker.trackPageEnter(11, LoginBaseFragment.getPageName(11));
            ScreenScale.ensureInitialized(context);
            String message = context.getString(ResourceIds.getResourceId("string", "mumu_sdk_login_protocol_content1_tip"));
            SpannableStringBuilder linkText = buildProtocolText(context);
            return createAndShow(context, 400, message, new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    OnConfirmListener onConfirmListener = confirmCallback;
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm();
                    }
                    LoginCallback loginCallback2 = loginCallback;
                    if (loginCallback2 != null) {
                        loginCallback2.setProtocolAccepted(true);
                    }
                }
            }, new OnCancelListener() {
                @Override
                public void onCancel() {
                }
            }, new OnResultListener() {
                @Override
                public void onResult(boolean didConfirm) {
                    StatisticsTracker.trackClick(didConfirm ? "隐私协议二次确认弹窗-同意并继续" : "隐私协议二次确认弹窗-取消", LoginBaseFragment.getPageName(11));
                }
            }, linkText, new OnLinkClickListener() {
                @Override
                public void onLinkClick(View view) {
                    try {
                        String url = ApiClient.getInstance().getProtocolUrl();
                        H5LaunchDelegate.launchUrl(view.getContext(), url);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            }, ResourceIds.getResourceId("string", "mumu_sdk_confirm_and_next"), -1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the protocol string resource and appends a separator character colored white; on any
     * failure it returns null, which leaves the link line without text.
     */
    private static SpannableStringBuilder buildProtocolText(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String rawText = context.getString(ResourceIds.getResourceId("string", "mumu_sdk_login_protocol_content2"));
            SpannableStringBuilder styledText = new SpannableStringBuilder(rawText);
            ForegroundColorSpan whiteColor = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            SpannableString separator = new SpannableString("?");
            separator.setSpan(whiteColor, 0, separator.length(), 33);
            styledText.append((CharSequence) separator);
            return styledText;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Converts fixed sizes through ScreenScale and applies them to each view found; every view
     * except button1 is skipped when missing.
     */
    private void applyLayout() {
        ScreenScale.ensureInitialized(getContext());
        int smallPadding = ScreenScale.toPx(8);
        int mediumPadding = ScreenScale.toPx(11);
        int sideMargin = ScreenScale.toPx(16);
        int itemMinHeight = ScreenScale.toPx(24);
        int bottomMargin = ScreenScale.toPx(27);
        int buttonHeight = ScreenScale.toPx(32);
        int closeButtonSize = ScreenScale.toPx(40);
        int buttonWidth = ScreenScale.toPx(128);
        View view = this.closeButton;
        if (view != null) {
            ViewGroup.LayoutParams result = ViewUtils.setViewSize(view, closeButtonSize, closeButtonSize);
            ViewGroup.LayoutParams closeParams = result;
            if (closeParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeParams;
                lp.topMargin = 0;
                lp.setMarginEnd(0);
                this.closeButton.setLayoutParams(lp);
            }
            this.closeButton.setPadding(mediumPadding, mediumPadding, mediumPadding, mediumPadding);
            ViewUtils.setClickListener(this.closeButton, new ViewUtils.ClickAction() {
                @Override
                public void perform() {
                    try {
                        ProtocolTipDialog.this.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        if (this.subtitleLayout != null) {
            ViewGroup.LayoutParams params = this.subtitleLayout.getLayoutParams();
            ViewGroup.LayoutParams subtitleParams = params;
            if (subtitleParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) subtitleParams;
                // The top margin equals the close button size, so the subtitle starts below the
                // 40-unit close button.
                lp2.topMargin = closeButtonSize;
                lp2.setMarginStart(sideMargin);
                lp2.setMarginEnd(sideMargin);
                this.subtitleLayout.setLayoutParams(subtitleParams);
            }
        }
        if (this.subtitleText != null) {
            this.subtitleText.setMinHeight(itemMinHeight);
            ScreenScale.setScaledTextSize(this.subtitleText, 16);
        }
        if (this.subtitleLinkText != null) {
            this.subtitleLinkText.setMinHeight(itemMinHeight);
            ScreenScale.setScaledTextSize(this.subtitleLinkText, 16);
        }
        if (this.buttonLayout != null) {
            ViewGroup.LayoutParams params2 = this.buttonLayout.getLayoutParams();
            ViewGroup.LayoutParams buttonLayoutParams = params2;
            if (buttonLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) buttonLayoutParams).bottomMargin = bottomMargin;
                this.buttonLayout.setLayoutParams(buttonLayoutParams);
            }
        }
        ViewUtils.setViewSize(this.button1, buttonWidth, buttonHeight);
        ScreenScale.setScaledTextSize(this.button1, 14);
        if (this.button2 != null) {
            ViewGroup.LayoutParams lp3 = ViewUtils.setViewSize(this.button2, buttonWidth, buttonHeight);
            ViewGroup.LayoutParams button2Params = lp3;
            if (lp3 instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) button2Params).setMarginStart(smallPadding);
                this.button2.setLayoutParams(button2Params);
            }
            ScreenScale.setScaledTextSize(this.button2, 14);
        }
    }

    /**
     * Must run after setupWindow, because the content view is set here.
     */
    private void initViews() {
        // Finds all views before applyLayout, which sizes them; a view missing from the layout is
        // skipped by the null checks.
        setContentView(ResourceIds.getResourceId("layout", "mumu_sdk_dialog_login_tip"));
        this.closeButton = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_tip_close_btn"));
        this.subtitleLayout = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_tip_subtitle_layout"));
        this.subtitleText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_tip_subtitle"));
        this.subtitleLinkText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_tip_subtitle_link"));
        this.buttonLayout = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_tip_btn_layout"));
        this.button1 = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_tip_button_1"));
        this.button2 = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_tip_button_2"));
        applyLayout();
        ViewUtils.setClickListener(this.closeButton, new ViewUtils.ClickAction() {
            @Override
            public void perform() {
                try {
                    ProtocolTipDialog.this.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        if (this.subtitleText != null) {
            this.subtitleText.setText(this.message);
        }
        if (this.subtitleLinkText != null) {
            // Link visibility depends on whether a listener is given, not on whether linkText is
            // empty.
            ViewUtils.setViewVisibility(this.subtitleLinkText, this.linkListener == null ? View.GONE : View.VISIBLE);
            this.subtitleLinkText.setText(this.linkText);
            if (this.linkListener != null) {
                ViewUtils.setClickListener(this.subtitleLinkText, new ViewUtils.ClickAction() {
                    @Override
                    public void perform() {
                        ProtocolTipDialog.this.linkListener.onLinkClick(ProtocolTipDialog.this.subtitleLinkText);
                    }
                });
            }
        }
        if (this.button1 != null) {
            ViewUtils.setViewVisibility(this.button1, this.confirmListener == null ? View.GONE : View.VISIBLE);
            if (this.confirmTextRes != -1) {
                this.button1.setText(this.confirmTextRes);
            }
            if (this.confirmListener != null) {
                ViewUtils.setClickListener(this.button1, new ViewUtils.ClickAction() {
                    @Override
                    public void perform() {
                        // The flag is set before onConfirm and dismiss so that the result callback
                        // fired inside dismiss sees true.
                        ProtocolTipDialog.this.clicked = true;
                        ProtocolTipDialog.this.confirmListener.onConfirm();
                        ProtocolTipDialog.this.dismiss();
                    }
                });
            }
        }
        if (this.button2 != null) {
            ViewUtils.setViewVisibility(this.button2, this.cancelListener == null ? View.GONE : View.VISIBLE);
            if (this.cancelTextRes != -1) {
                this.button2.setText(this.cancelTextRes);
            }
            if (this.cancelListener != null) {
                ViewUtils.setClickListener(this.button2, new ViewUtils.ClickAction() {
                    @Override
                    public void perform() {
                        // Leaves clicked false, so the result listener receives false just as it
                        // does for the close button.
                        ProtocolTipDialog.this.cancelListener.onCancel();
                        ProtocolTipDialog.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Example: width 0 becomes 344, and the window is set to toPx(344) by toPx(160); any failure
     * is only logged.
     */
    private void applyWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        try {
            int width = this.width > 0 ? this.width : 344;
            int height = ScreenScale.toPx(160);
            window.setLayout(ScreenScale.toPx(width), height);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * requestWindowFeature must come before setContentView, which is why onCreate calls this
     * before initViews. Not cancelable means back and outside taps do not dismiss the dialog.
     */
    private void setupWindow() {
        setCancelable(false);
        requestWindowFeature(1);
        Window window = getWindow();
        ColorDrawable transparent = new ColorDrawable(0);
        if (window != null) {
            window.setBackgroundDrawable(transparent);
        }
    }

    /**
     * Runs after the window is removed, for every dismissal path, so the result listener can fire
     * even when no button was pressed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (this.resultListener != null) {
            this.resultListener.onResult(this.clicked);
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        try {
            int keyCode = event.getKeyCode();
            // Enter and numpad Enter act as the confirm button
            boolean isConfirmKey = keyCode == 66 || keyCode == 160;
            if (isConfirmKey && this.button1 != null) {
                this.button1.performClick();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyWindowSize();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnResultListener {
        void onResult(boolean confirmed);
    }

    public interface OnLinkClickListener {
        void onLinkClick(View view);
    }
}
