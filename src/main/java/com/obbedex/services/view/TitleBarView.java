/*
 * Title bar with four alternative title styles: back button with title, a newer back button with
 * title, logo with title, and icon with title. Every show method first hides all four and then
 * shows one, so after any of them exactly one style is visible. The subtitle, close button,
 * message and menu icons and the unread badge are controlled separately. The message and menu
 * icons open fragments through the BaseActivity that ActivityProxyRegistry maps to the hosting
 * Activity.
 */
package com.obbedex.services.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityProxyRegistry;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.MessageFragment;
import com.obbedex.services.external.hex.UserCenterMenuFragment;

public class TitleBarView extends LinearLayout {

    /**
     * Containers for the four title styles; hideAllTitles hides every one of them.
     */
    private View backAndTitle;
    private View backAndTitleNew;
    private View logoAndTitle;
    private View iconAndTitle;
    private TextView subTitle;

    /**
     * Two back buttons exist, one per back style; setBackClickListener and hideBackButtons act on
     * both.
     */
    private View backButton;
    private View backButtonNew;
    private View closeButton;

    private TextView titleAfterBack;
    private TextView titleAfterBackNew;
    private TextView titleAfterLogo;
    private TextView titleAfterIcon;

    private ImageView icon;

    private ImageView msgIcon;
    private ImageView menuIcon;

    private ImageView unreadMsgIcon;

    public TitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with this as parent only to build layout params, then added explicitly. All
        // fields are then looked up by resource name in the added tree.
        View child = LayoutInflater.from(context).inflate(ResourceIds.getResourceId("layout","mumu_sdk_title_bar_view"), this, false);
        addView(child);

        backAndTitle = findViewById(ResourceIds.getResourceId("id","mumu_sdk_back_and_title"));
        backAndTitleNew = findViewById(ResourceIds.getResourceId("id","mumu_sdk_back_and_title_new"));

        logoAndTitle = findViewById(ResourceIds.getResourceId("id","mumu_sdk_logo_and_title"));
        iconAndTitle = findViewById(ResourceIds.getResourceId("id","mumu_sdk_icon_and_title"));

        backButton = findViewById(ResourceIds.getResourceId("id","mumu_sdk_back_btn"));
        backButtonNew = findViewById(ResourceIds.getResourceId("id","mumu_sdk_back_btn_new"));
        closeButton = findViewById(ResourceIds.getResourceId("id","mumu_sdk_close_btn"));

        titleAfterBack = findViewById(ResourceIds.getResourceId("id","mumu_sdk_title_after_back"));
        titleAfterBackNew = findViewById(ResourceIds.getResourceId("id","mumu_sdk_title_after_back_new"));
        titleAfterLogo = findViewById(ResourceIds.getResourceId("id","mumu_sdk_title_after_logo"));
        titleAfterIcon = findViewById(ResourceIds.getResourceId("id","mumu_sdk_title_after_icon"));

        icon = findViewById(ResourceIds.getResourceId("id","mumu_sdk_icon"));
        msgIcon = findViewById(ResourceIds.getResourceId("id","mumu_sdk_msg_icon"));
        menuIcon = findViewById(ResourceIds.getResourceId("id","mumu_sdk_menu_icon"));
        unreadMsgIcon = findViewById(ResourceIds.getResourceId("id","mumu_sdk_unread_msg"));

        subTitle = findViewById(ResourceIds.getResourceId("id","mumu_sdk_title_bar_sub_title"));
    }

    /**
     * Only the title containers are hidden; the subtitle, close button and icons keep their
     * visibility.
     */
    public void hideAllTitles() {
        backAndTitle.setVisibility(GONE);
        logoAndTitle.setVisibility(GONE);
        iconAndTitle.setVisibility(GONE);
        backAndTitleNew.setVisibility(GONE);
    }

    /**
     * Takes a string resource ID and changes the text without making the newer back style visible.
     */
    public void setBackNewTitle(int resId) {
        if (titleAfterBackNew != null) {
            titleAfterBackNew.setText(resId);
        }
    }

    /**
     * resId is an image resource for the icon, while the title is a plain string.
     */
    public void showIconTitle(int resId, String title) {
        hideAllTitles();
        iconAndTitle.setVisibility(VISIBLE);
        icon.setImageResource(resId);
        titleAfterIcon.setText(title);
    }

    /**
     * Sets both back buttons, so the listener works whichever back style is shown later.
     */
    public void setBackClickListener(OnClickListener listener) {
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
        if (backButtonNew != null) {
            backButtonNew.setOnClickListener(listener);
        }
    }

    /**
     * Unlike setBackClickListener, this sets only the original back button.
     */
    public void showBackTitle(OnClickListener listener, String title) {
        hideAllTitles();
        backAndTitle.setVisibility(VISIBLE);
        backButton.setOnClickListener(listener);
        titleAfterBack.setText(title);
    }

    public void showBackNewTitle(OnClickListener listener, String title) {
        hideAllTitles();
        backAndTitleNew.setVisibility(VISIBLE);
        backButtonNew.setOnClickListener(listener);
        titleAfterBackNew.setText(title);
    }

    public void showLogoTitle(String title) {
        hideAllTitles();
        logoAndTitle.setVisibility(VISIBLE);
        titleAfterLogo.setText(title);
    }

    /**
     * The underline span covers the whole title, and each call replaces the previous click
     * listener. The subtitle is made visible here but never hidden by this class.
     */
    public void showSubTitle(String title, boolean underline, OnClickListener listener) {
        subTitle.setVisibility(VISIBLE);
        if (underline) {
            SpannableString spannableString = new SpannableString(title);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, 0, title.length(), 0);
            subTitle.setText(spannableString);
        } else {
            subTitle.setText(title);
        }

        subTitle.setOnClickListener(listener);
    }

    public void setUnreadVisible(boolean isVisible) {
        unreadMsgIcon.setVisibility(isVisible ? VISIBLE:GONE);
    }

    /**
     * 隐藏两种样式的返回按钮
     */
    public void hideBackButtons() {
        if (backButton != null) {
            backButton.setVisibility(GONE);
        }
        if (backButtonNew != null) {
            backButtonNew.setVisibility(GONE);
        }
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void hideCloseButton() {
        closeButton.setVisibility(GONE);
    }

    /**
     * One listener serves both icons and tells them apart by view ID. A click does nothing when
     * the view's context is not an Activity or the registry has no BaseActivity for it.
     */
    public void setupMenuIcons() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                BaseActivity activity = null;
                if (context instanceof Activity) {
                    activity = ActivityProxyRegistry.getInstance().findByActivity((Activity) context);
                }
                if (activity != null) {
                    int id = v.getId();
                    if (id == msgIcon.getId()) {
                        activity.showFragmentWithBack(MessageFragment.newInstance(), true, (Activity) context);
                    } else if (id == menuIcon.getId()){
                        // Only the menu icon records an analytics event before opening its
                        // fragment.
                        Analytics.track("menu_clicked");
                        activity.showFragmentWithBack(UserCenterMenuFragment.newInstance(), true, (Activity) context);
                    }
                }
            }
        };

        Resources resources = getResources();

        // inScaled false decodes the bitmaps at their stored pixel size without density scaling;
        // the same options serve both decodes.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeResource(resources, ResourceIds.getResourceId("drawable", "mumu_sdk_msg"), opts);
        msgIcon.setImageBitmap(bitmap);
        msgIcon.setVisibility(VISIBLE);
        msgIcon.setOnClickListener(listener);

        bitmap = BitmapFactory.decodeResource(resources, ResourceIds.getResourceId("drawable", "mumu_sdk_menu"), opts);
        menuIcon.setImageBitmap(bitmap);
        menuIcon.setVisibility(VISIBLE);
        menuIcon.setOnClickListener(listener);
    }

    /**
     * The size is in pixels and applies only to the original back-style title.
     */
    public void setBackTextSize(float textSize) {
        titleAfterBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Expects a View visibility constant such as VISIBLE or GONE.
     */
    public void setCloseBtnVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }
}
