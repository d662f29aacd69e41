/*
 * Draws one coupon card: value, type description, title, usable game and channel, validity dates,
 * a status icon, an optional info line and a mobile-only badge. bindWithState fills every field
 * from the coupon and greys the card when the state is EXPIRED or DISABLE. bindCoupon is the
 * stateless entry and chooses only between EXPIRED and NONE. Resource ids are looked up by name
 * through ResourceIds, and dates use the pattern yyyy.MM.dd in the default locale.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.CouponModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponItemView extends FrameLayout {

    /**
     * Found once in the constructor and reused on every bind, so one view can be rebound to
     * another coupon.
     */
    private TextView titleView, valueView, minChargeView, usableGameView, usableChannelView, validView, infoView, mobileOnlyView;
    private View leftBar;
    private ImageView statusIcon;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    /**
     * Fixed when the view is created; bindCoupon compares expiry against this instant.
     */
    private long nowSeconds = System.currentTimeMillis() / 1000;

    public CouponItemView(@NonNull Context context) {
        this(context, null);
    }

    public CouponItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceIds.getResourceId("layout", "mumu_sdk_coupon_item_normal"), this);

        leftBar = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_left"));

        titleView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_title"));
        valueView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_value"));
        minChargeView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_min_charge"));

        usableGameView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_usable_game"));
        usableChannelView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_usable_channel"));

        validView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_valid"));

        statusIcon = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_status"));

        infoView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_info"));
        mobileOnlyView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_mobile_only"));
    }

    public int resolveColor(int resColorId) {
        return getResources().getColor(resColorId);
    }

    public String formatDate(long seconds) {
        // Times arrive in seconds while Date takes milliseconds, hence the factor 1000.
        return dateFormat.format(new Date(seconds * 1000));
    }

    public void bindCoupon(CouponModel.Coupon coupon) {
        // A coupon counts as expired only when the current time is strictly past its expiry: with
        // nowSeconds 1000, expiry 999 gives EXPIRED and expiry 1000 gives NONE. No info text is
        // passed.
        bindWithState(coupon, nowSeconds > coupon.getExpiredTime() ? CouponState.EXPIRED : CouponState.NONE, null);
    }

    public void bindWithState(CouponModel.Coupon coupon, CouponState state, @Nullable String info) {
        // Only EXPIRED and DISABLE grey the card; SELECT, UN_SELECT and NONE keep the normal
        // colours.
        boolean invalid = state == CouponState.EXPIRED || state == CouponState.DISABLE;

        leftBar.setBackgroundResource(invalid ?
                ResourceIds.getResourceId("drawable", "mumu_sdk_coupon_item_left_disable_bg") :
                ResourceIds.getResourceId("drawable", "mumu_sdk_coupon_item_left_enable_bg"));

        // The coupon value is divided by 100 before it goes into the par-value format string.
        valueView.setText(String.format(resolveString(ResourceIds.getResourceId("string", "mumu_sdk_coupon_par_value")), String.valueOf(coupon.getValue() / 100)));
        valueView.setTextColor(invalid ? resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_global_white_50")) : Color.WHITE);

        minChargeView.setText(coupon.getTypeDesc());
        minChargeView.setTextColor(invalid ? resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_global_white_50")) : Color.WHITE);

        titleView.setText(coupon.getTitle());
        titleView.setTextColor(invalid ? resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_coupon_disable_text")) : resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_global_brand")));

        usableGameView.setText(coupon.getUsableGame());
        usableGameView.setTextColor(invalid ? resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_coupon_disable_text")) : resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_global_black")));

        usableChannelView.setText(coupon.getUsableChannel());
        usableChannelView.setTextColor(invalid ? resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_coupon_disable_text")) : resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_global_black")));
        // The channel line is hidden when the coupon has no channel text, but the game line always
        // stays visible.
        usableChannelView.setVisibility(TextUtils.isEmpty(coupon.getUsableChannel()) ? View.GONE : View.VISIBLE);

        validView.setText(String.format(resolveString(ResourceIds.getResourceId("string", "mumu_sdk_coupon_valid_time")), formatDate(coupon.getBeginUseTime()), formatDate(coupon.getExpiredTime())));
        validView.setTextColor(invalid ? resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_coupon_disable_text")) : resolveColor(ResourceIds.getResourceId("color", "mumu_sdk_global_black")));

        // NONE hides the icon without changing its image, since the switch has no NONE case;
        // DISABLE keeps it visible with the image cleared.
        statusIcon.setVisibility(state == CouponState.NONE ? View.GONE : View.VISIBLE);
        switch (state) {
            case SELECT:
                statusIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_coupon_select"));
                break;
            case UN_SELECT:
                statusIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_coupon_unselect"));
                break;
            case EXPIRED:
                statusIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_coupon_outdated"));
                break;
            case DISABLE:
                statusIcon.setImageBitmap(null);
                break;
        }

        // Null or empty info hides the line, and setText still runs so text left from an earlier
        // bind is replaced.
        infoView.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        infoView.setText(info);

        mobileOnlyView.setVisibility(coupon.isMobileOnly() ? VISIBLE : GONE);

        // The badge background is set only for mobile-only coupons; otherwise the badge is hidden
        // and its background left unchanged.
        if (coupon.isMobileOnly()) {
            mobileOnlyView.setBackgroundResource(invalid ?
                    ResourceIds.getResourceId("drawable", "mumu_sdk_mobile_coupon_invalid") :
                    ResourceIds.getResourceId("drawable", "mumu_sdk_mobile_coupon"));
        }
    }

    public String resolveString(int resourceId) {
        return getContext().getString(resourceId);
    }

    public enum CouponState {
        /**
         * The adapter chooses SELECT, UN_SELECT, EXPIRED or DISABLE; bindCoupon uses only NONE or
         * EXPIRED.
         */
        NONE, SELECT, UN_SELECT, EXPIRED, DISABLE
    }
}
