/*
 * Binds one coupon's data into a row view built from an inflated layout, with an optional status
 * icon and info line. The constructor inflates the layout and caches each child view, and it
 * records its own creation time in seconds. bind() works out the state from that time and the
 * coupon's expiry, then hands off to bindWithState(), which fills every field. bindWithState() can
 * also be called directly with a chosen state and info text. The text shows either a discount or a
 * face value.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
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
import com.obbedex.services.external.hex.MoneyFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A FrameLayout that holds the inflated coupon row; the layout must be inflated before any child
 * lookup.
 */
public class CouponItemView2 extends FrameLayout {

    private TextView titleText;
    private TextView valueText;
    private TextView minChargeText;
    private TextView usableGameText;
    private TextView validText;
    private ImageView statusIcon;
    private TextView infoText;
    private TextView mobileOnlyText;

    /**
     * Epoch seconds taken once in the constructor; bind() compares expiry against this fixed
     * moment, not against the time of each bind.
     */
    private long createTime;

    private SimpleDateFormat validFormatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    /**
     * Turns a rate in tenths into text and drops a trailing ".0": 85 gives 8.5 and "8.5", while 80
     * gives 8.0 and "8".
     */
    public static String formatDiscount(int rate) {
        double ret = rate / 10.0;
        return ret == (int) ret ? String.valueOf((int) ret) : String.valueOf(ret);
    }

    public String getResString(int resId) {
        return getContext().getString(resId);
    }


    public CouponItemView2(@NonNull Context context) {
        this(context, null);
    }

    public CouponItemView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createTime = System.currentTimeMillis() / 1000;
        // The layout is attached to this view as its root, so each findViewById below searches the
        // inflated children.
        inflate(context, ResourceIds.getResourceId("layout", "mumu_sdk_new_coupon_item_normal"), this);
        titleText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_title"));
        valueText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_value"));
        minChargeText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_min_charge"));
        usableGameText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_usable_game"));
        validText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_valid"));
        statusIcon = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_status"));
        infoText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_info"));
        mobileOnlyText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_item_mobile_only"));
    }

    /**
     * A coupon counts as expired only when the creation time is strictly after its expiry time;
     * otherwise the state is NONE and the status icon is hidden.
     */
    public void bind(CouponModel.Coupon coupon) {
        CouponItemView.CouponState state = CouponItemView.CouponState.NONE;
        bindWithState(coupon, createTime > coupon.getExpiredTime() ? CouponItemView.CouponState.EXPIRED : state, null);
    }

    public void bindWithState(CouponModel.Coupon coupon, CouponItemView.CouponState state, String info) {
        String discount;
        // A positive discount takes priority; the face-value text is used only when the discount
        // is zero or negative.
        if (coupon.getDiscount() > 0) {
            discount = formatDiscount(coupon.getDiscount());
            valueText.setText(String.format(getResString(ResourceIds.getResourceId("string","mumu_sdk_new_coupon_discount_value")), discount));
        } else {
            // The value is divided as an int, so any fraction is dropped: 1999 becomes "19" and 50
            // becomes "0".
            valueText.setText(String.format(getResString(ResourceIds.getResourceId("string","mumu_sdk_new_coupon_par_value")), String.valueOf(coupon.getValue() / 100)));
        }
        minChargeText.setText(coupon.getTypeDesc());
        titleText.setText(coupon.getTitle());
        usableGameText.setText(coupon.getUsableGame());
        // Expiry is stored in seconds; multiplying by 1000L as a long avoids int overflow before
        // formatting it as milliseconds.
        validText.setText(MoneyFormatter.formatTime(coupon.getExpiredTime() * 1000L));

        // The icon shows for every state except NONE; the switch has no NONE case, so a hidden
        // icon keeps whatever image it had before.
        statusIcon.setVisibility(state != CouponItemView.CouponState.NONE ? View.VISIBLE : View.GONE);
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
                // DISABLE keeps the icon visible but clears its image, so the slot stays empty.
                statusIcon.setImageBitmap(null);
                break;
        }

        // Null or empty info hides the line; setText still runs, so a reused view never keeps old
        // text.
        infoText.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        infoText.setText(info);
        mobileOnlyText.setVisibility(coupon.isMobileOnly() ? View.VISIBLE : View.GONE);
    }
}
