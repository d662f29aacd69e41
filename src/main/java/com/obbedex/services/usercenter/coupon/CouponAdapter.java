/*
 * Supplies coupon rows to a list, drawing each with CouponItemView or, when built with the
 * alternate flag, CouponItemView2. Callers fill the list with setCoupons or addCoupon, pass
 * unusable reasons through setReasons and mark one coupon with setSelectedId, and getView derives
 * each row's state from these fields. In plain mode rows are bound without a selection state.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbedex.services.external.hex.CouponModel;
import com.obbedex.services.external.hex.CouponResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only enablePlainMode sets it and nothing clears it; rows drawn afterwards use the plain
     * binding.
     */
    private boolean plainMode = false;
    private List<CouponModel.Coupon> coupons = new ArrayList<>();
    /**
     * Never null, because setSelectedId turns null or empty input into an empty string, so the
     * equals call in getView is always safe to make.
     */
    private String selectedId = "";
    /**
     * Maps coupon id to the text explaining why it cannot be used; the mere presence of a key
     * marks the coupon disabled.
     */
    private Map<String, String> reasons = new HashMap<>();
    /**
     * Taken once at construction, so expiry is judged against the adapter's creation time, not the
     * time a row is drawn.
     */
    private long nowSeconds = System.currentTimeMillis() / 1000;
    private boolean alternateLayout = false;

    CouponAdapter(Context context, boolean alternateLayout) {
        this.context = context;
        this.alternateLayout = alternateLayout;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void addCoupon(CouponModel.Coupon coupon) {
        // New coupons go to the top, position 0.
        coupons.add(0, coupon);
        super.notifyDataSetChanged();
    }

    public void setReasons(@Nullable ArrayList<CouponResponse2.UnusableReason> reasons) {
        // Replaces rather than merges, and a repeated coupon id keeps the last reason. No redraw
        // happens here; the reasons show at the next notifyDataSetChanged.
        this.reasons.clear();
        if (reasons != null) {
            for (CouponResponse2.UnusableReason reason : reasons) {
                this.reasons.put(reason.getCouponId(), reason.getReason());
            }
        }
    }

    public void setCoupons(List<CouponModel.Coupon> coupons) {
        this.coupons.clear();
        // Null or empty input leaves the list empty but still redraws.
        if (coupons != null && !coupons.isEmpty()) {
            this.coupons.addAll(coupons);
        }
        super.notifyDataSetChanged();
    }

    public boolean isDisabled(String couponId) {
        return reasons.containsKey(couponId);
    }

    public void enablePlainMode() {
        plainMode = true;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = TextUtils.isEmpty(selectedId) ? "" : selectedId;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public CouponModel.Coupon getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponModel.Coupon item = getItem(position);
        View view;
        if (!alternateLayout) {
            CouponItemView couponItemView;
            if (parent instanceof CouponItemView) {
                view = couponItemView = (CouponItemView) parent;
            } else {
                view = couponItemView = new CouponItemView(context);
            }
            if (plainMode) {
                couponItemView.bindCoupon(item);
            } else {
                // Expired wins over disabled, which wins over selected: with nowSeconds 1000, a
                // selected coupon expiring at 900 shows EXPIRED, while one expiring at 1000 is not
                // expired. The reason text is passed in every state.
                couponItemView.bindWithState(item,
                        nowSeconds > item.getExpiredTime() ? CouponItemView.CouponState.EXPIRED :
                                isDisabled(item.getId()) ? CouponItemView.CouponState.DISABLE :
                                        selectedId.equals(item.getId()) ? CouponItemView.CouponState.SELECT :
                                                CouponItemView.CouponState.UN_SELECT, reasons.get(item.getId()));
            }
        } else {
            CouponItemView2 couponItemView2;
            if (parent instanceof CouponItemView) {
                view = couponItemView2 = (CouponItemView2) parent;
            } else {
                view = couponItemView2 = new CouponItemView2(context);
            }
            if (plainMode) {
                couponItemView2.bind(item);
            } else {
                // Same state choice as the default layout, using CouponItemView's state enum.
                couponItemView2.bindWithState(item,
                        nowSeconds > item.getExpiredTime() ? CouponItemView.CouponState.EXPIRED :
                                isDisabled(item.getId()) ? CouponItemView.CouponState.DISABLE :
                                        selectedId.equals(item.getId()) ? CouponItemView.CouponState.SELECT :
                                                CouponItemView.CouponState.UN_SELECT, reasons.get(item.getId()));
            }
        }
        return view;
    }
}
