/*
 * Lets the user pick a coupon for an order of a given price and hands the choice back to the
 * target fragment. newInstance stores the price and any earlier choice as arguments. onCreateView
 * builds the list with a "none" header row, the two radio tabs (usable and unusable) and the
 * confirm button. onActivityCreated then restores the earlier choice, creates the adapter and
 * calls loadCoupons, which splits the server's coupons into the two tab lists using the adapter's
 * isDisabled check. Row clicks update selectedCoupon and selectionPending. The confirm button or
 * the none row calls applyCoupon to fill selectedCouponInfo, and finishWithResult delivers it with
 * request code 2 and pops the back stack.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.CouponModel;
import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.CouponResponse2;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.NewTitleBarView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Use the {@link CouponSelectFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CouponSelectFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Current tab: 1 for usable and 2 for unusable coupons. Any other value makes getCouponAt
     * return null and makes updateEmptyState show the placeholder.
     */
    private int tabType;
    private int price = 0;
    private ArrayList<CouponModel.Coupon> usableCoupons = new ArrayList<>();
    private ArrayList<CouponModel.Coupon> unusableCoupons = new ArrayList<>();

    private MuMuListView listView;
    private CouponAdapter couponAdapter;
    private CouponNoneView noneOptionView;
    private RadioGroup tabGroup;
    private LoadingView loadingView;
    private TextView placeholderView;//空view
    private Button confirmButton;
    /**
     * The result sent back to the target fragment. It is final and changed in place by update and
     * applyCoupon, so its id keeps the initial coupon until confirm or the none row applies a new
     * choice.
     */
    private final CouponResponse.OrderInfo selectedCouponInfo = new CouponResponse.OrderInfo();
    /**
     * Stays true until a list row is clicked or loadCoupons finds the initially chosen id among
     * the usable coupons. Confirm uses it to tell "left unchanged" apart from "deselected".
     */
    private boolean selectionPending = true;
    /**
     * Coupon highlighted in the list; null means nothing picked or the pick was toggled off.
     */
    private CouponModel.Coupon selectedCoupon;
    private MuMuVerticalScrollBar scrollBar;


    /**
     * The argument keys must match those read in onActivityCreated; selectedCoupon may be null.
     */
    public static CouponSelectFragment newInstance(int price, CouponResponse.OrderInfo selectedCoupon) {
        CouponSelectFragment fragment = new CouponSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("select_coupon", selectedCoupon);
        args.putInt("select_price_int", price);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Price is read first because applyCoupon below derives shouldPay from it.
        price = getArguments().getInt("select_price_int");
        Serializable serializable = getArguments().getSerializable("select_coupon");
        // A missing or wrongly typed argument resets the result to "no coupon", with shouldPay
        // equal to the full price.
        if (serializable instanceof CouponResponse.OrderInfo) {
            selectedCouponInfo.update((CouponResponse.OrderInfo) serializable);
        } else {
            applyCoupon(null);
        }
        couponAdapter = new CouponAdapter(getActivity(), true);
        couponAdapter.setSelectedId(selectedCouponInfo.getCouponId());
        this.noneOptionView.setSelect(!TextUtils.isEmpty(this.selectedCouponInfo.getCouponId()));
        this.listView.setAdapter(couponAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The none row is a list header, so header count is subtracted; with one header,
                // list position 1 maps to coupon index 0.
                onCouponClicked(position - listView.getHeaderViewsCount());
            }
        });
        loadCoupons();
    }

    /**
     * Fills selectedCouponInfo for a coupon, or for no coupon when null (empty id and name, par 0,
     * deduct 0, shouldPay = price). A coupon never brings shouldPay below 1. For example, price
     * 100 and value 30 give shouldPay 70 and deduct 30, while value 100 or 150 gives shouldPay 1
     * and deduct 99.
     */
    private void applyCoupon(CouponModel.Coupon selectedCoupon) {
        String couponId = "";
        String couponName = "";
        int couponPar = 0;
        int shouldPay = price;
        int deduct = 0;
        if (null != selectedCoupon) {
            couponId = selectedCoupon.getId();
            couponName = selectedCoupon.getTitle();
            couponPar = selectedCoupon.getValue();
            shouldPay = price - selectedCoupon.getValue();
            deduct = (shouldPay > 0) ? selectedCoupon.getValue() : (price - 1);
            shouldPay = shouldPay > 0 ? shouldPay : 1;
        }

        selectedCouponInfo.setCouponId(couponId);
        selectedCouponInfo.setCouponName(couponName);
        selectedCouponInfo.setCouponPar(couponPar);
        selectedCouponInfo.setDeductPrice(deduct);
        selectedCouponInfo.setShouldPay(shouldPay);
    }


    @Override
    public boolean onBackPressed() {
        finishWithResult(false);
        return true;
    }

    /**
     * The result goes only to an existing target fragment, and only when ok is true, through a
     * direct onActivityResult call with request code 2. The back stack is popped in every case.
     */
    private void finishWithResult(boolean ok) {
        if (ok && null != getTargetFragment()) {
            Intent data = new Intent();
            data.putExtra("select_coupon", selectedCouponInfo);
            getTargetFragment().onActivityResult(2, Activity.RESULT_OK, data);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns the coupon at position in the current tab's list, or null when the index is past the
     * end or no tab is active.
     */
    private CouponModel.Coupon getCouponAt(int position) {
        if (tabType == 1) {
            if (null != usableCoupons && usableCoupons.size() > 0 && usableCoupons.size() > position) {
                CouponModel.Coupon coupon = usableCoupons.get(position);
                return coupon;
            }
        }
        if (tabType == 2) {
            if (null != unusableCoupons && unusableCoupons.size() > 0 && unusableCoupons.size() > position) {
                CouponModel.Coupon coupon = unusableCoupons.get(position);
                return coupon;
            }
        }
        return null;
    }

    private void setLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the tab row's space while loading.
            tabGroup.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    private void onCouponClicked(int position) {

        // Cleared on every click, even on the unusable tab or an out-of-range row, so confirm then
        // treats the selection as changed.
        selectionPending = false;
        CouponModel.Coupon coupon = getCouponAt(position);
        // Only usable coupons can be picked. Clicking the already highlighted one toggles it off,
        // and clicking another moves the highlight.
        if (coupon != null && tabType == 1) {
            if (!TextUtils.isEmpty(couponAdapter.getSelectedId()) && !TextUtils.isEmpty(coupon.getId())
                    && coupon.getId().equals(couponAdapter.getSelectedId())) {
                couponAdapter.setSelectedId("");
                selectedCoupon = null;
            } else {
                couponAdapter.setSelectedId(coupon.getId());
                selectedCoupon = coupon;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout, ids, dimensions and drawables are resolved by name through ResourceIds rather
        // than generated R constants.
        View root = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_coupon_select"), container, false);

        NewTitleBarView titleBarView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coupon_title_bar_view"));
        titleBarView.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        titleBarView.setRightButton(false, null);
        this.listView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_select_list"));
        this.scrollBar = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_scrollbar"));
        this.placeholderView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_select_place_holder"));
        this.confirmButton = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coupon_set_btn"));
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Case one: there is no initial coupon, or the initial coupon is now disabled. A
                // usable picked coupon is applied; otherwise the dialog closes with no result.
                // Case two: the initial coupon is usable. If it was never touched, the dialog
                // closes unchanged. If it was toggled off, "no coupon" is delivered. If another
                // usable coupon is picked, that coupon is applied.
                String selectedCouponId = CouponSelectFragment.this.selectedCouponInfo.getCouponId();
                if (selectedCouponId == null || selectedCouponId.isEmpty() || couponAdapter.isDisabled(selectedCouponId)) {//如果初始优惠券为空
                    if (selectedCoupon != null && !TextUtils.isEmpty(selectedCoupon.getId()) && !couponAdapter.isDisabled(selectedCoupon.getId())) {
                        applyCoupon(selectedCoupon);
                        finishWithResult(true);
                        return;
                    }
                }
                //如果初始有优惠券
                else {
                    if (selectionPending) {
                        finishWithResult(false);
                        return;
                    } else if (!selectionPending && selectedCoupon == null) {//反选
                        applyCoupon(null);
                        finishWithResult(true);
                        return;
                    } else if ((selectedCoupon != null && !TextUtils.isEmpty(selectedCoupon.getId())
                            && !couponAdapter.isDisabled(selectedCoupon.getId()))) {
                        applyCoupon(selectedCoupon);
                        finishWithResult(true);
                        return;
                    }
                }
                finishWithResult(false);
            }
        });
        this.loadingView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_select_loading"));

        // The adapter is cleared before header changes, which older ListView versions require. A
        // noneOptionView left from an earlier view is removed so only one header exists.
        this.listView.setAdapter(null);
        if (null != noneOptionView) {
            this.listView.removeHeaderView(noneOptionView);
        }
        // Choosing "none" resets the result, clears the adapter highlight to the now-empty id and
        // returns at once. The adapter is null-checked because it is only created in
        // onActivityCreated.
        noneOptionView = new CouponNoneView(getActivity()).setOnNoneClickListener(new CouponNoneView.OnNoneClickListener() {
            @Override
            public void onNoneSelected() {
                applyCoupon(null);
                if (couponAdapter != null) {
                    couponAdapter.setSelectedId(selectedCouponInfo.getCouponId());
                }
                noneOptionView.setSelect(!TextUtils.isEmpty(selectedCouponInfo.getCouponId()));
                finishWithResult(true);
            }
        });
        // Passing false makes the header non-selectable, so it does not reach the item click
        // listener.
        this.listView.addHeaderView(noneOptionView, null, false);
        this.tabGroup = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coupon_selected_tab"));
        this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, @IdRes int checkedId) {
                // Each child is assumed to be a RadioButton. All are reset to normal, then the
                // checked one is set to bold.
                int size = group.getChildCount();
                for (int i = 0; i < size; i++) {
                    RadioButton update = (RadioButton) group.getChildAt(i);
                    update.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                RadioButton current = group.findViewById(checkedId);
                current.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                //显示可用
                if (checkedId == ResourceIds.getResourceId("id", "mumu_sdk_coupon_can_used")) {
                    Logger.d("TAG", "onCheckedChanged: 1");
                    tabType = 1;
                    // An empty list leaves the adapter showing the previous tab's coupons, but
                    // updateEmptyState below then hides the list.
                    if (null != usableCoupons && usableCoupons.size() > 0) {
                        couponAdapter.setCoupons(usableCoupons);
                        scrollBar.updateVisibility();
                    }
                    //显示不可用
                } else if (checkedId == ResourceIds.getResourceId("id", "mumu_sdk_coupon_can_dis_used")) {
                    Logger.d("TAG", "onCheckedChanged: 2");
                    tabType = 2;
                    if (null != unusableCoupons && unusableCoupons.size() > 0) {
                        couponAdapter.setCoupons(unusableCoupons);
                        scrollBar.updateVisibility();
                    }
                }
                updateEmptyState();
            }
        });
        // Checking the first tab fires the listener above, so tabType is set before loading. On
        // first creation both lists are still empty, so the listener does not touch the
        // not-yet-created adapter.
        View first = tabGroup.getChildAt(0);
        if (first instanceof RadioButton) {
            ((RadioButton) first).setChecked(true);
        }
        initScrollBar();
        return root;
    }

    private void initScrollBar() {

        Resources resources = getResources();
        int scrollbarWidth = resources.getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_new_px_8"));
        int scrollbarLength = resources.getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_new_px_60"));

        // The same drawable serves as both thumb and background. Width and length come from the
        // named dimensions.
        scrollBar.addThumbWithBackground(scrollbarWidth,
                scrollbarLength,
                ResourceIds.getResourceId("drawable", "mumu_sdk_normal_scrollbar"),
                ResourceIds.getResourceId("drawable", "mumu_sdk_normal_scrollbar"));

        scrollBar.setScrollRate(0.7f);
        scrollBar.bindListView(listView);
    }

    /**
     * The confirm button shows only on the usable tab when it has coupons, and never on the
     * unusable tab. The placeholder and the list are shown in exactly opposite states.
     */
    private void updateEmptyState() {
        boolean hasDate = true;
        if (tabType == 1) {
            if (null != usableCoupons && usableCoupons.size() != 0) {
                hasDate = true;
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                hasDate = false;
                confirmButton.setVisibility(View.GONE);
            }

        } else if (tabType == 2) {
            confirmButton.setVisibility(View.GONE);
            if (null != unusableCoupons && unusableCoupons.size() != 0) {
                hasDate = true;
            } else {
                hasDate = false;
            }
        } else {
            hasDate = false;
        }
        placeholderView.setVisibility(hasDate ? View.GONE : View.VISIBLE);
        listView.setVisibility(hasDate ? View.VISIBLE : View.GONE);
    }

    private void clearCouponLists() {
        usableCoupons.clear();
        unusableCoupons.clear();
    }

    private void loadCoupons() {
        setLoading(true);//显示loadingView
        // Sends the price and the currently chosen coupon id. Both callbacks return early once the
        // fragment is detached, so views are not touched after leaving.
        ApiClient.getInstance().requestCoupons(price, selectedCouponInfo.getCouponId(), new ApiCallback<CouponResponse2>(getActivity()) {
            @Override
            public void onSuccess(CouponResponse2 data) {
                if (!isAdded()) {
                    return;
                }
                setLoading(false);
                clearCouponLists();
                ArrayList<CouponModel.Coupon> coupons = data.getCoupons();
                // Reasons reach the adapter before the loop below queries isDisabled for each
                // coupon.
                couponAdapter.setReasons(data.getReasons());
                if (!(coupons == null || coupons.isEmpty())) {
                    for (int i = 0; i < coupons.size(); i++) {
                        CouponModel.Coupon coupon = coupons.get(i);
                        String couponId = coupon.getId();
                        if (couponAdapter.isDisabled(couponId)) {
                            unusableCoupons.add(coupon);
                        } else {
                            usableCoupons.add(coupon);
                            // Finding the initial coupon among the usable ones marks it as picked
                            // and clears selectionPending. Confirm without a click then re-applies
                            // it through the third branch of case two.
                            if (couponId != null && couponId.equals(couponAdapter.getSelectedId())) {
                                selectedCoupon = coupon;
                                selectionPending = false;
                            }
                        }
                    }
                    listView.setAdapter(null);
                    listView.setAdapter(couponAdapter);
                }
                refreshListData();
                updateEmptyState();
            }

            @Override
            public void onError(int code, String info) {
                if (!isAdded()) {
                    return;
                }

                // On failure the none row is removed as well, the lists are emptied, and the
                // placeholder replaces the list.
                if (listView.getHeaderViewsCount() > 0 && noneOptionView != null) {
                    listView.removeHeaderView(noneOptionView);
                }
                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                setLoading(false);
                clearCouponLists();
                updateEmptyState();
            }
        });
    }

    /**
     * Pushes the current tab's list into the adapter. An empty list leaves the adapter as is;
     * updateEmptyState then hides the list.
     */
    private void refreshListData() {
        if (tabType == 1) {
            if (null != usableCoupons && usableCoupons.size() > 0) {
                couponAdapter.setCoupons(usableCoupons);
                scrollBar.updateVisibility();
                return;
            }
        }
        if (tabType == 2) {
            if (null != unusableCoupons && unusableCoupons.size() > 0) {
                couponAdapter.setCoupons(unusableCoupons);
                scrollBar.updateVisibility();
            }
        }
    }

}
