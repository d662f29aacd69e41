/*
 * Runs a checkout screen: it reads the account and order from its arguments and a shared
 * PaymentSession, asks ApiClient for the available pay methods, then fills a fixed set of method
 * rows and up to four deduction options (coupon, gift card, SDK coin, none). Once the method list
 * arrives, coupon and coin-balance queries feed PaymentSession, and selectDefaultPayMethod or
 * refreshUi redraws the radios, deduction notes and total price from the session's pay mode. The
 * pay button checks the pay password and a consumption limit before doPay sends the order to a
 * channel fragment, a redirect fragment or PayDummyActivity. That activity's result comes back
 * through onActivityResult to onPayCallback. Back presses and the title bar's left button both
 * reach onPayClicked, which asks the server whether to show a retention page before cancelling.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.dialog.ConfirmDialogBuilder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PayPageFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * Bundle key for the serialized UserInfo2. newInstance writes it and loadArguments reads it
     * back, falling back to AccountManager's current user when the value is not a UserInfo2.
     */
    private static final String EXTRA_LOGIN_INFO = "extra_login_info";
    /**
     * Bundle key for the int pay type; loadArguments reads it with a default of 1 when the key is
     * absent.
     */
    private static final String EXTRA_PAY_TYPE = "PAY_TYPE";
    /**
     * Inner helper that queries coupons, opens the coupon list and applies the coupon it returns;
     * it reads and writes this fragment's PaymentSession and calls back into
     * selectDefaultPayMethod or refreshUi.
     */
    private final CouponHelper couponHelper = new CouponHelper();
    /**
     * Inner helper that queries the coin balance, stores it as the gift card result in
     * PaymentSession and opens the coin page; like CouponHelper it finishes by redrawing this
     * fragment.
     */
    private final CoinHelper coinHelper = new CoinHelper();
    private View rootView;
    private View goodsInfoContainer;
    private View couponContainer;
    private ImageView couponRadio;
    private TextView couponNotify;
    private View giftCardContainer;
    private ImageView giftCardRadio;
    private TextView giftCardNotify;
    private LoadingView loadingView;
    private View retryView;
    private View emptyPayMethodsView;
    private TextView totalPriceText;
    private LinearLayout payMethodsContainer;
    private ImageView coinRadio;
    private ImageView nothingRadio;
    private ViewGroup coinContainer;
    private ViewGroup nothingContainer;
    private TextView coinDescText;
    private TextView coinDeductText;
    /**
     * Only PayMethodClickListener sets this. While it is null the pay button ignores clicks and
     * prepareMixPay does nothing.
     */
    private PayChannel currentChannel;
    /**
     * itemName, priceText and payAmount are copied from the session's order info in loadArguments,
     * before bindViews writes the header. payAmount is in cents (amountInCent), and priceText is
     * the order's ready-made price string.
     */
    private String itemName;
    private String priceText;
    private int payAmount;
    /**
     * Taken from PaymentSession.isCouponChecked. When true, onPayClicked cancels at once without
     * asking for retention, and the value is also passed to the submit and result statistics.
     */
    private boolean payDisabled;
    /**
     * Mode passed to newInstance. refreshUi and selectDefaultPayMethod offer deduction choices
     * only when this is 1; with 2, doPay records a coin purchase and a successful payment opens
     * PasswordSetupPage instead of the result page.
     */
    private int payType;
    private UserInfo2 loginInfo;

    /**
     * Arguments are read only in onCreateView through loadArguments, so they must be set here
     * before the fragment's view is created.
     */
    public static PayPageFragment newInstance(UserInfo2 loginInfo, int mode) {
        PayPageFragment fragment = new PayPageFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_PAY_TYPE, mode);
        args.putSerializable(EXTRA_LOGIN_INFO, loginInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after loadArguments, because it writes loginInfo, itemName and priceText into the
     * header. Views are found by resource name through ResourceIds, so renaming a layout id breaks
     * the lookup silently. Nothing is bound when view is null.
     */
    private void bindViews(View view) {
        if (view != null) {
            this.goodsInfoContainer = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_goods_info_container"));
            this.couponContainer = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coupon_container"));
            this.couponRadio = (ImageView) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_mode_coupon_radio"));
            View couponExtraLayout = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_coupon_extra_Layout"));
            this.couponNotify = (TextView) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_coupon_notify"));
            this.giftCardContainer = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_gift_card_container"));
            this.giftCardRadio = (ImageView) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_mode_gift_card_radio"));
            View giftCardExtraLayout = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_gift_card_extra_layout"));
            this.giftCardNotify = (TextView) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_gift_card_notify"));
            this.coinContainer = (ViewGroup) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coin_container"));
            this.coinRadio = (ImageView) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_mode_sdk_coin_radio"));
            this.coinDescText = (TextView) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_total_sdk_coin_des"));
            this.coinDeductText = (TextView) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_total_sdk_coin_deduct"));
            this.nothingContainer = (ViewGroup) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_nothing_container"));
            this.nothingRadio = (ImageView) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_mode_nothing_radio"));
            this.payMethodsContainer = (LinearLayout) view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_methods_container"));
            this.totalPriceText = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_total_price"));
            NewTitleBarView titleBar = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
            // The left button takes the same route as confirming the back dialog: a retention
            // check or a cancel through onPayClicked.
            titleBar.setLeftButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPayClicked();
                }
            });
            TextView userIdText = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_user_id"));
            // The user id line is filled only when both the view and the account exist; the uid is
            // passed as an argument to a format string resource.
            if (userIdText != null && loginInfo != null) {
                int uid = loginInfo.getUid();
                String pattern = getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_id_goods_info_page"),
                        Integer.valueOf(uid));
                userIdText.setText(pattern);
            }
            TextView priceItemName = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_item_name"));
            priceItemName.setText(itemName);
            TextView priceTextView = view
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_price"));
            // Fills the unit price with the order's price string through a format resource; the
            // total line is written separately in refreshUi.
            String priceString = getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_price_formal"), priceText);
            priceTextView.setText(priceString);
            // One listener serves all four option rows and picks the pay mode from the clicked
            // view's id. For example, tapping the gift card row calls selectPayType(3), which
            // stores mode 3 and lets refreshUi mark only the gift card radio as selected.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == ResourceIds.getResourceId("id", "mumu_sdk_coupon_container")) {
                        selectPayType(0);
                    } else if (id == ResourceIds.getResourceId("id", "mumu_sdk_gift_card_container")) {
                        selectPayType(3);
                    } else if (id == ResourceIds.getResourceId("id", "mumu_sdk_coin_container")) {
                        selectPayType(1);
                    } else if (id == ResourceIds.getResourceId("id", "mumu_sdk_nothing_container")) {
                        selectPayType(2);
                    }
                }
            };
            this.couponContainer.setOnClickListener(clickListener);
            this.giftCardContainer.setOnClickListener(clickListener);
            this.coinContainer.setOnClickListener(clickListener);
            this.nothingContainer.setOnClickListener(clickListener);
            // The coupon list is not opened when payType is 2; each click is tracked before the
            // list opens.
            couponExtraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (payType != 2) {
                        Analytics.track("payment_coupon");
                        couponHelper.openCouponList();
                    }
                }
            });
            // The coin page is opened through CoinHelper under the same payType rule as the coupon
            // list.
            giftCardExtraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (payType != 2) {
                        coinHelper.openCoinPage();
                    }
                }
            });
        }
    }

    /**
     * Styles one deduction note: padding, selected state, text, size, color and weight. The shown
     * style follows `selected`, except when the option is selected but its deduction is not
     * positive while the original deduction is: then the unselected style is used and
     * originalDeduct is shown instead of deductPrice.
     */
    private void updateDeductText(TextView deductText, int deductPrice, int originalDeduct, boolean selected) {
        int gap = 0;
        boolean isSelected = false;
        // Example: selected=true, deductPrice=0, originalDeduct=500 fails all three tests, so
        // isSelected stays false and the note shows 500 in the unselected style. With
        // deductPrice=300 it shows 300 in the bold selected style.
        if (!selected || deductPrice > 0 || originalDeduct <= 0) {
            isSelected = selected;
        }
        // getContext() is used directly, so this needs the fragment to be attached.
        Resources resources = getContext().getResources();
        int horizontalPadding = resources.getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_pay_notify_view_padding"));
        deductText.setPaddingRelative(horizontalPadding, 0, horizontalPadding, 0);
        deductText.setSelected(isSelected);
        int stringRes = !isSelected ? ResourceIds.getResourceId("string", "mumu_sdk_pay_deduct_price_unselected")
                : ResourceIds.getResourceId("string", "mumu_sdk_pay_deduct_price_selected");
        int displayPrice = !isSelected ? originalDeduct : deductPrice;

        String priceText = getString(stringRes);
        // The format resource receives the amount in cents after MoneyFormatter.formatMoney has
        // turned it into display text.
        priceText = String.format(priceText, MoneyFormatter.formatMoney(displayPrice));
        deductText.setText(priceText);
        int textSizeRes = !isSelected ? ResourceIds.getResourceId("dimen", "mumu_sdk_pay_mode_unselected_text_size")
                : ResourceIds.getResourceId("dimen", "mumu_sdk_pay_mode_selected_text_size");
        int textSize = resources.getDimensionPixelSize(textSizeRes);
        deductText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int colorRes = !isSelected ? ResourceIds.getResourceId("color", "mumu_sdk_pay_notify_unselected_text_color")
                : ResourceIds.getResourceId("color", "mumu_sdk_global_tips");
        int color = resources.getColor(colorRes);
        deductText.setTextColor(color);
        int typefaceStyle = !isSelected ? Typeface.DEFAULT.getStyle() : Typeface.BOLD;
        deductText.setTypeface(null, typefaceStyle);

        // Only the coin note changes visibility. gap starts at 0, which equals View.VISIBLE, so
        // the note is shown when its option is selected and GONE otherwise; the coupon and gift
        // card notes keep their visibility.
        if (deductText == this.coinDeductText) {
            if (!selected) {
                gap = View.GONE;
            }
            deductText.setVisibility(gap);
        }
    }

    /**
     * Classifies the coin balance against payAmount using the existing 1/2/3 codes and stores it,
     * together with whether the server offers an enabled "payment_sdk_coin" item, as CoinPayState
     * in the session. Example: with payAmount 600, a balance of 0 gives 3, 250 gives 2 and 600
     * gives 1, because only a balance strictly below the price counts as not enough.
     */
    private void updateCoinState(PayInfo2 payInfo) {
        if (payInfo != null) {
            PaymentSession data = getPayData();
            int coinBalance = payInfo.coinBalance;
            // 1: enough coins, 2: not enough, 3: no coins
            int coinSource = 1;
            if (coinBalance == 0) {
                coinSource = 3;
            } else if (coinBalance < payAmount) {
                coinSource = 2;
            }
            boolean isEnable = false;
            List<PayInfo2.PayItem> payItemList = payInfo.items;
            if (payItemList != null && !payItemList.isEmpty()) {
                for (PayInfo2.PayItem item : payItemList) {
                    if (item.enabled && "payment_sdk_coin".equals(item.key)) {
                        isEnable = true;
                        break;
                    }
                }
            }
            // Without a session the computed state is dropped, so getCoinSource later returns
            // whatever the session held before.
            if (data != null) {
                data.setCoinInfo(new CoinPayState(coinBalance, coinSource, isEnable));
            }

        }
    }

    /**
     * A null envelope, or one that does not ask for retention, cancels the payment. Otherwise this
     * page is replaced by PayRetentionFragment, which receives the current pay type, amount and
     * this class's name.
     */
    private void onPayRetention(PayRetentionEnvelope retentionEnvelope) {
        if (retentionEnvelope == null || !retentionEnvelope.needPayRetention()) {
            cancelPay();
        } else {
            PayRetentionFragment fragment = PayRetentionFragment.newInstance(
                    retentionEnvelope, loginInfo, payType, payAmount, PayPageFragment.class.getName());
            getBaseActivityApi().replaceFragment(fragment, mAc);
        }
    }

    /**
     * Used by prepareMixPay. QR channels show PayChannelFragment in this activity. App and H5
     * channels start PayDummyActivity with request code 1 and the three result keys that
     * onActivityResult reads back. Any other channel is only tracked.
     */
    private void startPayChannel(PayChannel channel) {
        StatisticsTracker.trackPayChannel(getPayData(), channel, payType);
        switch (channel) {
            case ALISUPERQRPAY:
            case WEIXINQRPAY:
                Fragment payChannelFragment = PayChannelFragment.newInstance(
                        loginInfo, Const.toLocalChannel(channel), payType, payAmount);
                getBaseActivityApi().showFragment(payChannelFragment, mAc);
                break;
            case ALIAPPPAY:
            case WEIXINH5PAY:
                startPayDummy(this, 1, channel, "pay_result_code", "pay_result_msg", "pay_result_channel");
                break;
            default:
        }
    }

    /**
     * Clicks the first row whose stored key equals method, so the row's listener updates
     * selection, PaymentSession and currentChannel. Every child is cast to PayMethodView, so the
     * container must hold only those. An empty key or an empty container returns without changes.
     */
    private void selectPayMethod(String method) {
        if (TextUtils.isEmpty(method) || payMethodsContainer == null || payMethodsContainer.getChildCount() <= 0) {
            return;
        }
        int childCount = payMethodsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PayMethodView childView = (PayMethodView) payMethodsContainer.getChildAt(i);
            if (!TextUtils.equals(method, childView.getPayMethodKey())) {
                continue;
            }
            childView.performClick();
            break;
        }
    }

    // pay modes: 0 coupon, 1 sdk coin, 2 none, 3 gift card
    private void selectPayType(int payMode) {
        // A null session skips the write, but refreshUi then finds no session and closes the
        // payment as CANCELED.
        PaymentSession payData = getPayData();
        if (payData != null) {
            payData.setPayMode(payMode);
        }

        refreshUi();
    }

    /**
     * Turns the server's method list into rows, then chooses the initial method and switches from
     * loading to content or to the empty view. A null response, a null or empty list, or a list
     * with no supported enabled item all end on the empty view.
     */
    private void renderPayMethods(PayInfo2 payInfo) {
        if (payInfo == null) {
            showEmptyPayMethods();
        } else {
            ArrayList<PayInfo2.PayItem> payItems = payInfo.items;
            if (payItems == null || payItems.isEmpty()) {
                showEmptyPayMethods();
            } else {
                // Coin state is stored before the pay button is rebound and before any row is
                // clicked, so doPay and refreshUi see this response's coin source.
                updateCoinState(payInfo);
                bindPayButton();
                // Only items whose key is in SUPPORTED_PAY_METHOD and that are enabled are kept;
                // their order decides which row each one gets.
                ArrayList<PayInfo2.PayItem> validPayItems = new ArrayList<>();
                for (PayInfo2.PayItem item : payItems) {
                    if (PayInfo2.PayItem.SUPPORTED_PAY_METHOD.contains(item.key) && item.enabled) {
                        validPayItems.add(item);
                    }
                }

                if (validPayItems.size() == 0) {
                    hideContentViews();
                    emptyPayMethodsView.setVisibility(View.VISIBLE);
                } else {
                    // Rows are the container's existing children and are reused on each render, so
                    // their count caps how many methods appear; all start INVISIBLE here.
                    int containerChildCount = payMethodsContainer.getChildCount();
                    for (int i = 0; i < containerChildCount; i++) {
                        payMethodsContainer.getChildAt(i).setVisibility(View.INVISIBLE);
                    }

                    int showCount = 0;
                    for (PayInfo2.PayItem item : validPayItems) {
                        // Items beyond the row count are dropped. Example: 5 valid items with 4
                        // rows shows the first 4 that match a branch below.
                        if (showCount >= containerChildCount) {
                            break;
                        }
                        PayMethodView methodView = (PayMethodView) payMethodsContainer.getChildAt(showCount);
                        methodView.setVisibility(View.VISIBLE);
                        ImageView icon = methodView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_methods_icon"));
                        TextView name = methodView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_methods_name"));
                        methodView.setLabel(item.label);
                        // An item with a supported key that none of these four branches handles
                        // still makes its row visible with its label, but showCount does not
                        // advance. The next item then overwrites that row, or the GONE pass below
                        // hides it.
                        if ("payment_alipay_app".equals(item.key)) {
                            methodView.setPayMethodKey(item.key);
                            icon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_alipay"));
                            name.setText(item.name);
                            methodView.setOnClickListener(new PayMethodClickListener(PayChannel.ALIAPPPAY, item.key));
                            methodView.setVisibility(View.VISIBLE);
                            showCount ++;
                        } else if ("payment_alipay_qrcode".equals(item.key)) {
                            methodView.setPayMethodKey(item.key);
                            icon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_alipay"));
                            name.setText(item.name);
                            methodView.setOnClickListener(new PayMethodClickListener(PayChannel.ALISUPERQRPAY, item.key));
                            methodView.setVisibility(View.VISIBLE);
                            showCount ++;
                        } else if ("payment_weixin_qrcode".equals(item.key)) {
                            methodView.setPayMethodKey(item.key);
                            icon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_wechat"));
                            name.setText(item.name);
                            methodView.setOnClickListener(new PayMethodClickListener(PayChannel.WEIXINQRPAY, item.key));
                            methodView.setVisibility(View.VISIBLE);
                            showCount ++;
                        } else if ("payment_weixin_h5".equals(item.key)) {
                            methodView.setPayMethodKey(item.key);
                            icon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_wechat"));
                            name.setText(item.name);
                            methodView.setOnClickListener(new PayMethodClickListener(PayChannel.WEIXINH5PAY, item.key));
                            methodView.setVisibility(View.VISIBLE);
                            showCount ++;
                        }
                    }

                    // Rows after the last filled one are set GONE so they take no space. When
                    // showCount is 0 this is skipped, because the empty view replaces the content
                    // below.
                    if (showCount < containerChildCount && showCount > 0) {
                        for (int i = showCount; i < containerChildCount; i++) {
                            payMethodsContainer.getChildAt(i).setVisibility(View.GONE);
                        }
                    }

                    String defaultChoice = payInfo.defaultChoice;
                    PaymentSession payData = getPayData();
                    // A method the user already picked, kept in PaymentSession, wins over the server's
                    // default choice.
                    if (payData != null && !TextUtils.isEmpty(payData.getPayMethod())) {
                        defaultChoice = payData.getPayMethod();
                    }

                    // This goes through performClick, so the row's listener sets currentChannel
                    // and PaymentSession as if the user had tapped it. A key that is not shown leaves the
                    // channel unset, and the pay button then does nothing.
                    selectPayMethod(defaultChoice);
                    // hideContentViews runs in both branches, so exactly one of the empty view or
                    // the goods container ends up visible.
                    if (showCount == 0) {
                        hideContentViews();
                        emptyPayMethodsView.setVisibility(View.VISIBLE);
                    } else {
                        hideContentViews();
                        goodsInfoContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Runs after the consumption limit check. getPayModeName and getPayMode are called on the
     * session without a null check, so a session must exist here. Coin mode goes to
     * PayRedirectFragment; every other mode is routed by channel.
     */
    private void doPay(PayChannel channel) {
        PaymentSession payData = getPayData();
        if (payType == 2) {
            StatisticsTracker.trackBuyCoin(mAc, payData);
        }

        String coinStatusText = getCoinStatusText();
        StatisticsTracker.trackPayDetail(payData, channel, payType, payData.getPayModeName(), coinStatusText);
        int payMode = payData.getPayMode();
        switch (payMode) {
            case 1:
                int coinSource = payData.getCoinSource();
                // Coin mode proceeds when coins cover all (1) or part (2) of the price. Source 3,
                // or any other value, is treated as an inconsistent state and closes the payment
                // as CANCELED.
                if (coinSource == 2 || coinSource == 1) {
                    entry(PayRedirectFragment.newInstance(loginInfo, payType), true);
                } else {
                    Logger.error("GoodsInfoFragment", "doPay: sdk coin mode state error");
                    closePay(PayResult.CANCELED);
                }
                break;
            default:
                switch (channel) {
                    case ALISUPERQRPAY:
                    case WEIXINQRPAY:
                        entry(PayChannelFragment.newInstance(loginInfo, Const.toLocalChannel(channel), payType, payAmount));
                        break;
                    case ALIAPPPAY:
                    case WEIXINH5PAY:
                        // App and H5 channels go to PayDummyActivity unless the gift card mode (3)
                        // is active and the session reports the coins sufficient; then
                        // PayChannelFragment is shown instead. Example: mode 0 with ALIAPPPAY
                        // starts PayDummyActivity, while mode 3 with enough coins does not.
                        if (payMode != 3 || !payData.isCoinSufficient()) {
                            startPayDummy(this, 1, channel, "pay_result_code", "pay_result_msg", "pay_result_channel");
                        } else {
                            entry(PayChannelFragment.newInstance(loginInfo, Const.toLocalChannel(channel), payType, payAmount));
                        }
                        break;
                    default:
                }
        }
    }

    /**
     * Returns true only in coin mode (1) when the current user's info is known and reports no pay
     * password set. An unknown user or any other mode returns false, so payment continues without
     * the password guide.
     */
    private boolean needsPayPassword(int payMode) {
        int SDK_COIN_BALANCE = 1;
        if (payMode == SDK_COIN_BALANCE) {
            int currentUid = AccountManager.getInstance().getCurrentUserId();
            UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(currentUid);
            if (userInfo != null && !userInfo.isSetPayPsw()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the selected look of every PayMethodView row; other child views are skipped. Called
     * before a row selects itself.
     */
    private void resetPayMethodStates() {
        int childCount = payMethodsContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = payMethodsContainer.getChildAt(i);
                if (child instanceof PayMethodView) {
                    ((PayMethodView) child).reset();
                }
            }
        }

    }

    /**
     * Runs at the end of onCreateView. It acts only when a mix-pay order, a session and a channel
     * all exist; because currentChannel is set only by a row click, this happens only when a
     * channel was picked earlier in this fragment instance. Order info is synced and the old
     * detail cleared before the channel starts.
     */
    private void prepareMixPay() {
        PaymentSession payData = getPayData();
        PaymentSession.PayOrderInfo orderInfo = this.getMixPayParam();
        if (payData != null && orderInfo != null && currentChannel != null) {
            payData.syncOrderInfo();
            payData.clearOrderDetail();
            startPayChannel(currentChannel);
        }

    }

    /**
     * Returns null without a session and an empty string for any coin source other than 1, 2 or 3,
     * such as an unset 0; the text only goes to statistics in doPay.
     */
    private String getCoinStatusText() {
        String coinStatusText = null;
        PaymentSession payData = getPayData();
        if (payData != null) {
            coinStatusText = "";
            int coinSource = payData.getCoinSource();
            if (coinSource == 2) {
                coinStatusText = getString(ResourceIds.getResourceId("string", "mumu_sdk_coin_no_enough"));
            } else if (coinSource == 1) {
                coinStatusText = getString(ResourceIds.getResourceId("string", "mumu_sdk_coin_enough"));
            } else if (coinSource == 3) {
                coinStatusText = getString(ResourceIds.getResourceId("string", "mumu_sdk_coin_no_coin"));
            }
        }
        return coinStatusText;
    }

    /**
     * Maps the pay type to the value the consumption limit check expects: 2 stays 2 and any other
     * value, such as 0 or 1, becomes 1.
     */
    private int getPayTypeValue() {
        return this.payType == 2 ? 2 : 1;
    }

    /**
     * Resets the four content states before one is shown. The goods container becomes INVISIBLE
     * and keeps its space, while the others are GONE. This needs loadingView, retryView and
     * emptyPayMethodsView, which onCreateView binds after bindViews.
     */
    private void hideContentViews() {
        this.goodsInfoContainer.setVisibility(View.INVISIBLE);
        this.retryView.setVisibility(View.GONE);
        this.emptyPayMethodsView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Rebinds the pay button on each render, replacing any earlier listener. Clicks are ignored
     * until a method row has set currentChannel, and when mAc is null.
     */
    private void bindPayButton() {
        if (this.rootView == null) {
            return;
        }
        MuMuLoadingButton payButton = this.rootView
                .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentChannel == null || mAc == null) {
                    return;
                }
                PaymentSession payData = getPayData();
                StatisticsTracker.trackSubmitClick(payData, payDisabled);
                BaseActivity baseActivity = getBaseActivityApi();
                // In coin mode, a user without a pay password is sent to the password guide
                // instead of paying; the payment does not continue on its own after the guide.
                if (baseActivity != null && payData != null && needsPayPassword(payData.getPayMode())) {
                    baseActivity.showFragmentNamed(SetPswGuideFragment.newInstance(), true, "PayPswSetGuideFragment", mAc);
                } else {
                    loadingView.startLoading();
                    loadingView.setVisibility(View.VISIBLE);
                    PaymentSession.PayOrderInfo orderInfo = getPayParam();
                    if (orderInfo != null) {
                        // The limit check runs asynchronously. doPay reads currentChannel when the
                        // result arrives, so a different row picked meanwhile changes the channel
                        // used. A failed check shows the returned notice and does not pay.
                        ChildDefendManager.instance.checkConsumeLimit(orderInfo.price, getPayTypeValue(), new ChildDefendManager.ConsumeCallback() {
                            @Override
                            public void onResult(boolean verifyResult, String resultMsg) {
                                loadingView.setVisibility(View.INVISIBLE);
                                loadingView.stopLoading();
                                if (verifyResult) {
                                    doPay(currentChannel);
                                } else {
                                    ChildDefendManager.instance.showNotice(mAc, resultMsg, false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * For payType 1 with no coupon deduction and no gift card rebate, picks coins when the session
     * has any, else mode 2. Otherwise it picks the larger of coupon deduction and gift card
     * rebate. Example: 300 against 300 gives coupon (0), 200 against 500 gives gift card (3).
     * Every other payType gets mode 2. Both query helpers call this once their data is stored.
     */
    private void selectDefaultPayMethod() {
        PaymentSession payData = getPayData();
        if (payData != null) {
            if (payType == 1) {
                int couponDeduct = payData.getCouponDeduct();
                int giftCardRebate = payData.getGiftCardRebate();
                if (couponDeduct <= 0 && giftCardRebate <= 0) {
                    if (payData.hasCoins()) {
                        payData.setPayMode(1);
                    } else {
                        payData.setPayMode(2);
                    }
                } else {
                    if (couponDeduct >= giftCardRebate) {
                        payData.setPayMode(0);
                    } else {
                        payData.setPayMode(3);
                    }
                }
            } else {
                payData.setPayMode(2);
            }

            refreshUi();
        }
    }

    /**
     * Used when the response is null or lists no items; supported but unusable items are handled
     * inline in renderPayMethods.
     */
    private void showEmptyPayMethods() {
        hideContentViews();
        emptyPayMethodsView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the account, pay type and order fields, marks the activity as PAYING and passes it the
     * mode. Any exception is printed and swallowed, leaving the fields at their defaults, such as
     * payAmount 0 and a null itemName.
     */
    private void loadArguments() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                Serializable serializable = bundle.getSerializable(EXTRA_LOGIN_INFO);
                if (serializable instanceof UserInfo2) {
                    loginInfo = (UserInfo2) serializable;
                } else {
                    loginInfo = AccountManager.getInstance().getCurrentUser();
                }
                payType = bundle.getInt(EXTRA_PAY_TYPE, 1);
            }
            BaseActivity activity = getBaseActivityApi();
            if (activity != null) {
                PaymentSession payData = getPayData();
                if (payData != null) {
                    payDisabled = payData.isCouponChecked();
                    PaymentSession.PayOrderInfo orderInfo = payData.getOrderInfo();
                    if (orderInfo != null) {
                        itemName = orderInfo.productName;
                        priceText = orderInfo.price;
                        payAmount = orderInfo.amountInCent;
                        String productId = orderInfo.productId;
                        if (productId != null && !productId.isEmpty()) {
                            // The product view is tracked only when the order has a non-empty
                            // product id.
                            StatisticsTracker.trackPayInfo(mAc, productId, itemName);
                        }
                    }
                }

                activity.setPayStatus(PayStatus.PAYING);
                activity.setMode(payType);
            }

            loginInfo = AccountManager.getInstance().getCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the back dialog and the title bar come here. Without an activity, or when payDisabled
     * is set, it cancels at once. Otherwise PayLauncher asks the server for a retention offer; a
     * success goes to onPayRetention and any error cancels, so a failed request never keeps the
     * user on this page.
     */
    private void onPayClicked() {
        Activity activity = mAc;
        if (activity == null) {
            activity = getActivity();
        }
        if (activity == null || payDisabled) {
            cancelPay();
        } else {
            // detect pay retention
            PaymentSession payData = getPayData();
            StatisticsTracker.trackPayClick(payData);
            PayLauncher.launchPay(payData, payType, new ApiCallback<PayRetentionEnvelope>(activity) {
                @Override
                public void onSuccess(PayRetentionEnvelope result) {
                    onPayRetention(result);
                }

                @Override
                public void onError(int error, String message) {
                    cancelPay();
                }
            });
        }
    }

    /**
     * Tracks the cancel, then finishes with CANCELED. Any exception, including one from a missing
     * base activity, is printed and swallowed, so the call never throws to the click handler.
     */
    private void cancelPay() {
        try {
            Analytics.track("payment_cancel");
            BaseActivity baseActivity = getBaseActivityApi();
            baseActivity.finishPay(PayResult.CANCELED, mAc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws everything from the session's pay mode. A missing session or mode -1 closes the
     * payment as CANCELED, and a mode outside 0 to 3 closes it as FAILED in the total-price step.
     * Each of the four radios shows selected only for its own mode.
     */
    private void refreshUi() {
        PaymentSession payData = getPayData();
        if (payData == null || payData.getPayMode() == -1) {
            Logger.error("GoodsInfoFragment", "refreshCurrentPageUI: state is error");
            closePay(PayResult.CANCELED);
        } else {
            int payMode = payData.getPayMode();
            if (payMode == 0) {
                couponRadio.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_selected"));
            } else {
                couponRadio.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected"));
            }
            if (payMode == 3) {
                giftCardRadio.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_selected"));
            } else {
                giftCardRadio.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected"));
            }
            if (payMode == 1) {
                coinRadio.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_selected"));
            } else {
                coinRadio.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected"));
            }
            if (payMode == 2) {
                nothingRadio.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_selected"));
            } else {
                nothingRadio.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected"));
            }
            boolean hasCoupon = payData.hasCoupon();
            boolean hasDeduction = payData.hasDeduction();
            boolean hasGiftCardRebate = payData.hasGiftCardRebate();
            boolean hasGiftCardBenefit = payData.hasGiftCardBenefit();
            boolean hasSdkCoins = payData.hasCoins();
            int couponAmount, amount;
            // Option rows are offered only for payType 1, and each row only when its benefit
            // exists. The "none" row shows only when at least one other option is present, so
            // there is never a choice with a single option.
            if (payType == 1) {
                couponContainer.setVisibility(hasDeduction ? View.VISIBLE : View.GONE);
                giftCardContainer.setVisibility(hasGiftCardBenefit ? View.VISIBLE : View.GONE);
                coinContainer.setVisibility(hasSdkCoins ? View.VISIBLE : View.GONE);
                boolean hasDeductType = hasDeduction || hasGiftCardBenefit || hasSdkCoins;
                nothingContainer.setVisibility(hasDeductType ? View.VISIBLE : View.GONE);
            } else {
                couponContainer.setVisibility(View.GONE);
                giftCardContainer.setVisibility(View.GONE);
                coinContainer.setVisibility(View.GONE);
                nothingContainer.setVisibility(View.GONE);
            }
            // The amount matters only when the coupon mode is active. There a missing coupon gives
            // 0, which makes updateDeductText fall back to the session's coupon deduction in the
            // unselected style. In other modes the note is unselected and always shows
            // couponAmount.
            if (hasDeduction) {
                couponAmount = payData.getCouponDeduct();
                boolean isCouponMode = false;
                CouponResponse.OrderInfo selectedCoupon = payData.getSelectedCoupon();
                if (payData.getPayMode() == 0) {
                    isCouponMode = true;
                    if (hasCoupon && selectedCoupon != null) {
                        amount = selectedCoupon.getDeductPrice();
                    } else {
                        amount = 0;
                    }
                } else if (hasCoupon && selectedCoupon != null) {
                    amount = selectedCoupon.getDeductPrice();
                } else {
                    amount = payData.getCouponDeduct();
                }
                updateDeductText(couponNotify, amount, couponAmount, isCouponMode);
            }
            // As with the coupon note, deduction is shown only while mode 3 is active; otherwise
            // the note shows the session's gift card rebate total.
            if (hasGiftCardBenefit) {
                int deduction, total;
                boolean isActive = false;
                total = payData.getGiftCardRebate();
                if (payData.getPayMode() == 3) {
                    deduction = payData.getGiftRebateTotal();
                    isActive = true;
                } else if (hasGiftCardRebate) {
                    deduction = payData.getGiftRebateTotal();
                } else {
                    deduction = total;
                }

                updateDeductText(giftCardNotify, deduction, total, isActive);
            }
            // Shows the balance text, then the amount deducted in coin mode: payAmount when coins
            // cover it (source 1), the balance itself when they do not (source 2), else 0.
            // originalDeduct is 0, so the fallback never applies, and an inactive coin note is
            // hidden.
            if (hasSdkCoins) {
                amount = payData.getCoinAmount();
                String pattern = getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_coin_balance_format"));
                String coinBalance = String.format(pattern, amount);
                coinDescText.setText(coinBalance);
                boolean isActive = false;
                if (payData.getPayMode() == 1) {
                    isActive = true;
                    int sdkCoinSource = payData.getCoinSource();
                    if (sdkCoinSource == 1) {
                        amount = payAmount;
                    } else if (sdkCoinSource != 2) {
                        amount = 0;
                    }
                } else {
                    amount = 0;
                }
                updateDeductText(coinDeductText, amount, 0, isActive);
            }
            if (payData.getPayMode() == 0) {
                if (payData.hasCoupon()) {
                    CouponResponse.OrderInfo selectedCoupon = payData.getSelectedCoupon();
                    if (selectedCoupon != null) {
                        // The coupon's amount due, in cents, is shown with two decimals and
                        // rounded HALF_UP; values of 0 or below become 1. Example: 1999 shows
                        // 19.99 and 0 shows 0.01.
                        amount = selectedCoupon.getShouldPay();
                        if (amount <= 0) {
                            amount = 1;
                        }
                        BigDecimal mshouldPayPrice = new BigDecimal(amount);
                        BigDecimal mDivide = new BigDecimal(100);
                        BigDecimal bigDecimal = mshouldPayPrice.divide(mDivide, 2, RoundingMode.HALF_UP);
                        float priceDisplay = bigDecimal.floatValue();
                        int priceFormatId = ResourceIds.getResourceId("string", "mumu_sdk_pay_price_format_int");
                        String price = getString(priceFormatId, priceDisplay);
                        totalPriceText.setText(price);
                    }
                } else {
                    String pricePattern = getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_price_formal"));
                    String price = String.format(pricePattern, priceText);
                    totalPriceText.setText(price);
                }
            } else if (payData.getPayMode() == 1) {
                int coinSource = payData.getCoinSource();
                // Full coin cover shows a price of "0". Partial cover shows the rest: payAmount
                // 600 with 250 coins gives 350 cents, formatted by MoneyFormatter. Other sources
                // show the full price.
                if (coinSource == 1) {
                    String pricePattern = getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_price_formal"));
                    String price = String.format(pricePattern, "0");
                    totalPriceText.setText(price);
                } else if (coinSource == 2) {
                    int coinAmount = payData.getCoinAmount();
                    int diff = payAmount - coinAmount;
                    String formatPrice = MoneyFormatter.formatMoney(diff);
                    String pricePattern = getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_price_formal"));
                    String price = String.format(pricePattern, formatPrice);
                    totalPriceText.setText(price);
                } else {
                    String pricePattern = getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_price_formal"));
                    String price = String.format(pricePattern, priceText);
                    totalPriceText.setText(price);
                }
            } else if (payData.getPayMode() == 3) {
                // The gift card total is subtracted in cents. Example: 600 minus 150 gives 450,
                // formatted by MoneyFormatter.
                int totalRebate = payData.getGiftRebateTotal();
                int sub = payAmount - totalRebate;
                String formatPrice = MoneyFormatter.formatMoney(sub);
                String pricePattern = getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_price_formal"));
                String price = String.format(pricePattern, formatPrice);
                totalPriceText.setText(price);
            } else if (payData.getPayMode() == 2) {
                String pricePattern = getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_price_formal"));
                String price = String.format(pricePattern, priceText);
                totalPriceText.setText(price);
            } else {
                closePay(PayResult.FAILED);
            }
        }
    }

    /**
     * Skipped for mix-pay orders, which start through prepareMixPay instead. The isAdded checks
     * drop results that arrive after the fragment is detached. On success, rows are rendered first
     * and only then are coupons and coin balance queried, so their callbacks find the session's
     * coin state in place. Errors show the retry view, which calls this again.
     */
    private void requestPayMethods() {
        if (getMixPayParam() != null) {
            Logger.info("GoodsInfoFragment", "requestPayMethods: do nothing for mix pay");
        } else {
            hideContentViews();
            loadingView.setVisibility(View.VISIBLE);
            ApiClient.getInstance()
                    .requestPayMethods(payType, new ApiCallback<PayInfo2>(mAc) {
                        @Override
                        public void onSuccess(PayInfo2 payInfo) {
                            if (isAdded()) {
                                renderPayMethods(payInfo);
                                couponHelper.refreshCouponState();
                                coinHelper.refreshCoinBalance();
                            }
                        }

                        @Override
                        public void onError(int error, String message) {
                            if (isAdded()) {
                                hideContentViews();
                                retryView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    public void startPayDummy(Fragment fragment, int requestCode,
                              PayChannel channel, String codeKey, String msgKey, String channelKey) {
        PaymentSession payData = getPayData();
        // Starts only for a complete order with order info; otherwise nothing is launched and no
        // result returns.
        if (payData != null && payData.isOrderComplete()) {
            PaymentSession.PayOrderInfo orderInfo = payData.getOrderInfo();
            if (orderInfo != null) {
                CouponResponse.OrderInfo selectedCoupon = this.payType != 2 ? payData.getSelectedCoupon() : null;
                PayDummyActivity.PayParam param = new PayDummyActivity.PayParam();
                param.channel = channel;
                param.merchantId = orderInfo.customData;
                param.appId = orderInfo.serverId;
                param.serverId = orderInfo.roleId;
                param.roleId = orderInfo.callbackUrl;
                param.productName = orderInfo.merchantOrderId;
                param.amount = orderInfo.price;
                param.notifyUrl = orderInfo.productId;
                param.extraInfo = orderInfo.productName;
                param.resultCodeKey = codeKey;
                param.resultMessageKey = msgKey;
                param.resultChannelKey = channelKey;
                param.orderId = selectedCoupon != null ? selectedCoupon.getCouponId() : null;
                param.resultCode = selectedCoupon != null ? selectedCoupon.getDeductPrice() : 0;
                param.payType = payType;
                param.platformType = payData.getPayMode();
                // The launched parameters come from MoneyFormatter.buildPayParam, with the
                // caller's result keys added so onActivityResult can read code, message and
                // channel back.
                PayDummyActivity.PayParam sdkParam = MoneyFormatter.buildPayParam(payType, channel, payData);
                sdkParam.resultCodeKey = codeKey;
                sdkParam.resultMessageKey = msgKey;
                sdkParam.resultChannelKey = channelKey;
                PayDummyActivity.start(fragment, requestCode, sdkParam);
            }
        }
    }

    /**
     * Maps the result code: 1 success, 0 failure page, 2 finish as still PAYING, 3 finish as
     * CANCELED; other codes only log a warning. Without a base activity nothing is shown and only
     * statistics run.
     */
    public void onPayCallback(PayChannel channel, int msg, String message) {
        Logger.debug(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", msg, message));
        String mSDKOrderId = null;
        Const.PayChannel localChannel = Const.toLocalChannel(channel);
        // mResult stays FAILED unless code 1 changes it, so the code 0 branch shows the failure
        // page.
        PayResult mResult = PayResult.FAILED;
        StatisticsTracker.reportPayResult(mAc, msg, message, payDisabled);
        PaymentSession payData = getPayData();
        PaymentSession.PayOrderInfo mPayParam = getPayParam();
        if (msg != 1
                && mAc != null
                && payData != null
                && mPayParam != null
                && !TextUtils.isEmpty(mPayParam.merchantOrderId)) {
            MoneyFormatter.trackPayment(mAc, payType, payData);
        }

        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            switch (msg) {
                case 1:
                    mResult = PayResult.SUCCESS;
                    baseActivity.setPayStatus(PayStatus.SUCCESS);
                    // A successful coin purchase (payType 2) opens PasswordSetupPage with whether
                    // the current user's info reports a pay password set; other types show the
                    // result page.
                    if (payType == 2) {
                        int currentUid = AccountManager.getInstance().getCurrentUserId();
                        UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(currentUid);
                        boolean mNeedSetPwd = userInfo != null && userInfo.isSetPayPsw();
                        entry(PasswordSetupPage.newInstance(mNeedSetPwd), true);
                    } else {
                        baseActivity.showFragment(PayResultFragment.newInstance(localChannel, mResult, message), mAc);
                    }

                    // The order id goes into the events only when a non-empty merchant order id
                    // exists; the event name follows the channel, and coin purchases get one more
                    // event.
                    HashMap<String, Object> eventParams = new HashMap<>();
                    if (mPayParam != null && !TextUtils.isEmpty(mPayParam.merchantOrderId)) {
                        mSDKOrderId = mPayParam.merchantOrderId;
                        eventParams.put("payment_order_id", mSDKOrderId);
                    }

                    if (PayChannel.ALIAPPPAY.equals(channel)) {
                        Analytics.track("payment_alipay_app", eventParams);
                    } else if (PayChannel.WEIXINAPPPAY.equals(channel) || PayChannel.WEIXINH5PAY.equals(channel)) {
                        Analytics.track("payment_weixin_h5", eventParams);
                    }
                    if (payType == 2) {
                        Analytics.track("buy_coin_success", eventParams);
                    }
                    break;
                case 2:
                    baseActivity.finishPay(PayResult.PAYING, mAc);
                    break;
                case 0:
                    baseActivity.showFragment(PayResultFragment.newInstance(localChannel, mResult, message), mAc);
                    baseActivity.setPayStatus(PayStatus.FAILED);
                    break;
                case 3:
                    baseActivity.finishPay(PayResult.CANCELED, mAc);
                    break;
                default:
                    Logger.warn("pay code not supported");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one startPayDummy is called with, and
        // the extra keys match the keys passed there.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int payCode = data.getIntExtra("pay_result_code", -1);
            String payMessage = data.getStringExtra("pay_result_msg");
            PayChannel payChannel = (PayChannel) data.getSerializableExtra("pay_result_channel");
            onPayCallback(payChannel, payCode, payMessage);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            this.couponHelper.onCouponSelected(data);
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            this.coinHelper.useCoin();
        }
    }

    /**
     * Always consumes the back press and asks for confirmation first. Confirming goes through
     * onPayClicked, which may show the retention page instead of closing; the negative button only
     * dismisses.
     */
    @Override
    public boolean onBackPressed() {
        Activity activity = getActivity();
        (new ConfirmDialogBuilder(getActivity()))
                .setMessage(activity.getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_stop_confirm")))
                .setPositiveButton(ResourceIds.getResourceId("string", "mumu_sdk_pay_stop_confirm_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPayClicked();
                    }
                }).setNegativeButton(ResourceIds.getResourceId("string", "mumu_sdk_pay_stop_confirm_cancel"), (DialogInterface.OnClickListener) null)
                .show();
        return true;
    }

    /**
     * Order matters: rootView must be stored before bindPayButton can find the pay button,
     * loadArguments must run before bindViews writes the header, and the loading, retry and empty
     * views must be bound before requestPayMethods calls hideContentViews.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int width = this.getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_pay_fragment_width"));
        int height = this.getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_pay_fragment_height"));
        this.resizeFragmentContainer(width, height);
        View view = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_goods_info"), container, false);
        this.rootView = view;
        this.loadArguments();
        this.bindViews(view);
        this.loadingView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_loading"));
        this.retryView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_retry_view"));
        this.emptyPayMethodsView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_empty_pay_methods_view"));
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPayMethods();
            }
        });
        requestPayMethods();
        prepareMixPay();
        return view;
    }

    /**
     * One instance per rendered row, created on each render with the channel that renderPayMethods
     * mapped from the item's key; the key is saved so PaymentSession can restore the choice on the
     * next render.
     */
    private class PayMethodClickListener implements View.OnClickListener {
        private PayChannel channel;
        private String payMethodKey;

        PayMethodClickListener(PayChannel channel, String key) {
            this.channel = channel;
            this.payMethodKey = key;
        }

        @Override
        public void onClick(View view) {
            // Every row is reset before this one is selected, so only one row looks selected.
            // currentChannel is set even when mAc is null, but PaymentSession is only updated when mAc is
            // present.
            PayPageFragment.this.resetPayMethodStates();
            PayMethodView methodView = (PayMethodView) view;
            methodView.select();
            if (PayPageFragment.this.mAc != null) {
                PaymentSession data = PayPageFragment.this.getPayData();
                if (data != null) {
                    data.setPayMethod(payMethodKey);
                    data.setPayChannel(this.channel);
                }
            }

            PayPageFragment.this.currentChannel = this.channel;
        }
    }

    /**
     * Stores the coin-balance result and redraws. It runs after renderPayMethods, in parallel with
     * the coupon query.
     */
    private class CoinHelper {
        private void refreshCoinBalance() {
            PaymentSession payData = getPayData();
            if (payData != null) {
                PaymentSession.PayOrderInfo payOrderInfo = getPayParam();
                if (payOrderInfo != null) {
                    // A gift card benefit already in the session skips the query and only redraws.
                    if (payData.hasGiftCardBenefit()) {
                        refreshUi();
                    } else {
                        ApiClient.getInstance().queryCoinBalance(payOrderInfo.merchantOrderId,
                                payOrderInfo.amountInCent, payType,
                                new CallbackWrapper<CoinBalance>(mAc) {
                                    @Override
                                    public void onSuccess(CoinBalance balance) {
                                        if (isAdded()) {
                                            super.onSuccess(balance);
                                            payData.setGiftCardResult(balance);
                                            // Picks the default mode again when a gift card
                                            // benefit exists or no coupon deduction does. With a
                                            // coupon deduction and no gift card benefit it only
                                            // redraws, keeping the mode the coupon callback chose.
                                            if (payData.hasGiftCardBenefit() || !payData.hasDeduction()) {
                                                selectDefaultPayMethod();
                                            } else {
                                                refreshUi();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        if (isAdded()) {
                                            super.onError(errorMessage);
                                            // A failed query clears the gift card result, then
                                            // takes the same mode choice as a success.
                                            payData.setGiftCardResult((CoinBalance) null);
                                            if (payData.hasGiftCardBenefit() || !payData.hasDeduction()) {
                                                selectDefaultPayMethod();
                                            } else {
                                                refreshUi();
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        }

        /**
         * Applied after the coin page returns (request code 3). A gift card rebate switches to
         * mode 3. Otherwise a usable summary with a positive rebate is stored, and an active mode
         * 3 falls back to 2, because no rebate remains to deduct.
         */
        private void useCoin() {
            PaymentSession payData = getPayData();
            if (payData != null) {
                if (payData.hasGiftCardRebate()) {
                    payData.setPayMode(3);
                } else {
                    GiftCardListData summary = payData.getUsableGiftCardSummary();
                    boolean hasRebate = summary != null && summary.getTotalRebateInt() > 0;
                    if (hasRebate) {
                        payData.setGiftCardSummary(summary);
                    }

                    if (payData.getPayMode() == 3) {
                        payData.setPayMode(2);
                    }
                }

                refreshUi();
            }

        }

        /**
         * Slides in the fragment from PayCoinFragmentFactory with this fragment as target. Nothing
         * opens without a session or a base activity.
         */
        private void openCoinPage() {
            if (getPayData() != null) {
                Fragment fragment = PayCoinFragmentFactory.create();
                fragment.setTargetFragment(PayPageFragment.this, 0);
                BaseActivity activity = getBaseActivityApi();
                if (activity != null) {
                    activity.replaceFragmentAnimated(fragment,
                            ResourceIds.getResourceId("anim", "mumu_sdk_slide_in_right"),
                            ResourceIds.getResourceId("anim", "mumu_sdk_slide_out_left"), true, mAc);
                }
            }
        }
    }

    private class CouponHelper {
        /**
         * Mirrors refreshCoinBalance. An existing coupon deduction only redraws; otherwise coupons
         * are queried for payAmount and payType.
         */
        private void refreshCouponState() {
            final PaymentSession payData = getPayData();
            if (payData != null) {
                if (payData.hasDeduction()) {
                    refreshUi();
                } else {
                    ApiClient.getInstance()
                            .queryCoupons(payAmount, payType,
                                    new CallbackWrapper<CouponResponse>(getActivity()) {
                                        @Override
                                        public void onSuccess(CouponResponse response) {
                                            if (isAdded()) {
                                                CouponResponse.OrderInfo order = response.getOrderInfo();
                                                payData.setSelectedCoupon(order);
                                                // The returned order info always becomes the
                                                // selected coupon, but it is also the applied coupon
                                                // only when the response reports at least one usable
                                                // coupon.
                                                if (response.getUsableCount() > 0) {
                                                    payData.setAppliedCoupon(order);
                                                } else {
                                                    payData.setAppliedCoupon(null);
                                                }
                                                // Picks the default mode again when a coupon
                                                // deduction exists or no gift card benefit does;
                                                // otherwise it only redraws, keeping the coin
                                                // callback's choice.
                                                if (payData.hasDeduction() || !payData.hasGiftCardBenefit()) {
                                                    selectDefaultPayMethod();
                                                } else {
                                                    refreshUi();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            if (isAdded()) {
                                                super.onError(errorMessage);
                                                // A failed query clears both the selected and the
                                                // applied coupon before the same mode choice.
                                                payData.setSelectedCoupon((CouponResponse.OrderInfo) null);
                                                payData.setAppliedCoupon((CouponResponse.OrderInfo) null);
                                                if (payData.hasDeduction() || !payData.hasGiftCardBenefit()) {
                                                    selectDefaultPayMethod();
                                                } else {
                                                    refreshUi();
                                                }
                                            }
                                        }
                                    });
                }
            }
        }

        /**
         * Applies the coupon list's result. A coupon with a non-empty id is selected and switches
         * to coupon mode. A result without an id falls back to the applied coupon if that has an
         * id, else keeps the returned object, and leaves coupon mode for mode 2. An extra that is
         * not a coupon changes nothing and skips the redraw.
         */
        private void onCouponSelected(Intent data) {
            PaymentSession payData = getPayData();
            if (payData != null) {
                Serializable serializable = data.getSerializableExtra("select_coupon");
                if (serializable instanceof CouponResponse.OrderInfo) {
                    CouponResponse.OrderInfo coupon = (CouponResponse.OrderInfo) serializable;
                    String couponId = coupon.getCouponId();
                    boolean hasCouponId = couponId != null && !couponId.isEmpty();
                    if (hasCouponId) {
                        payData.setSelectedCoupon(coupon);
                        payData.setPayMode(0);
                    } else {
                        CouponResponse.OrderInfo appliedCoupon = payData.getAppliedCoupon();
                        if (appliedCoupon != null) {
                            couponId = appliedCoupon.getCouponId();
                            if (couponId != null && !couponId.isEmpty()) {
                                hasCouponId = true;
                            } else {
                                hasCouponId = false;
                            }
                        } else {
                            hasCouponId = false;
                        }

                        if (hasCouponId) {
                            payData.setSelectedCoupon(appliedCoupon);
                        } else {
                            payData.setSelectedCoupon(coupon);
                        }

                        if (payData.getPayMode() == 0) {
                            payData.setPayMode(2);
                        }
                    }

                    refreshUi();
                }
            }
        }

        /**
         * Opens the coupon list with the amount in cents and the current selection, with this
         * fragment as target; nothing opens without a session or a base activity.
         */
        private void openCouponList() {
            PaymentSession payData = getPayData();
            if (payData != null) {
                Fragment fragment = CouponSelectFragment.newInstance(payAmount, payData.getSelectedCoupon());
                fragment.setTargetFragment(PayPageFragment.this, 0);
                BaseActivity activity = getBaseActivityApi();
                if (activity != null) {
                    activity.replaceFragmentAnimated(fragment,
                            ResourceIds.getResourceId("anim", "mumu_sdk_slide_in_right"),
                            ResourceIds.getResourceId("anim", "mumu_sdk_slide_out_left"), true, mAc);
                }
            }

        }
    }
}
