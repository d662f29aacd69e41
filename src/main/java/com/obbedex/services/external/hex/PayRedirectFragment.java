/*
 * Platform-coin payment password page: it reads the login info, the pay type and the current
 * PaymentSession, shows the amount and product name, and takes a password to pay. payState from
 * the session picks the path: state 2 verifies the password and then creates a pay order, state 1
 * pays with coins and then polls the order status every 500 ms until it reaches a final status,
 * and any other state closes as canceled. A wrong-password reply (code 2102) shows the remaining
 * attempts and locks paying at zero. onStop removes the shared poll task and clears resumed so
 * late replies stop polling, and closing may first go through a retention page.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.Const;
import com.obbedex.services.view.ToastUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 平台币支付密码页
 */
public class PayRedirectFragment extends BasePayPasswordFragment {
    private View changePwsButton;
    private TextView failTipsView;  //支付失败提示语
    /**
     * Set from the payWithCoin reply and read by pollOrderTask; when it is empty there is nothing
     * to poll.
     */
    private String orderId;
    /**
     * payFlag and payState come from the session's coin amount and coin source in readArguments;
     * payState picks the pay path, and submitPayment subtracts payFlag from payAmount.
     */
    private int payFlag;
    private int payState;
    /**
     * The order's payCoin, shown on screen and passed on to the retention page.
     */
    private int payAmount;
    private String goodsName;
    /**
     * Bound to the main Looper, so the poll task runs on the UI thread whichever thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true so a poll can run before the first onStart; onStop clears it so replies arriving
     * later don't reschedule polling.
     */
    private boolean resumed = true;
    /**
     * Copied from the session's coupon flag; when it is set, checkRetention skips the retention
     * request, and it goes with every pay-result report.
     */
    private boolean retentionEnabled;
    private UserInfo2 loginInfo = null;
    private int payType;

    public PayRedirectFragment() {
        super();
        pageType = 1;
    }

    /**
     * These keys must match the ones read in readArguments; the framework keeps fragment arguments
     * across recreation.
     */
    public static PayRedirectFragment newInstance(UserInfo2 loginInfo, int payType) {
        PayRedirectFragment fragment = new PayRedirectFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_login_info", loginInfo);
        args.putInt("PAY_TYPE", payType);
        fragment.setArguments(args);
        return fragment;
    }

    // 轮询平台币订单状态
    private Runnable pollOrderTask = new Runnable() {
        @Override
        public void run() {
            // With no order id there is nothing to poll, so the pay button returns to its confirm
            // state for another try.
            if (TextUtils.isEmpty(orderId)) {
                showConfirmText(getString(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm")));
            } else {
                ApiClient.getInstance().queryCoinOrder(orderId, new ApiCallback<OrderResponse>(mAc) {
                    @Override
                    public void onSuccess(OrderResponse result) {
                        // A reply that arrives after the fragment was stopped or detached, or that
                        // carries no data, is dropped without rescheduling, which ends the polling
                        // loop.
                        if (!isAdded() || !resumed || result == null) {
                            return;
                        }

                        if (result.data != null) {
                            switch (result.data.status) {
                                // Status 4 counts as paid: report success, pop this page off the
                                // back stack and open the result page.
                                case 4:
                                    StatisticsTracker.reportPayResult(mAc, 1, "", retentionEnabled);

                                    //上报手游支付成功
                                    HashMap<String, Object> param = new HashMap<>();
                                    PaymentSession.PayOrderInfo order = getPayParam();
                                    if (order != null && !TextUtils.isEmpty(order.merchantOrderId)) {
                                        param.put("payment_order_id", order.merchantOrderId);
                                    }
                                    Analytics.track("funds_with_coin_pay_success", param);

                                    if (mAc instanceof FragmentActivity) {
                                        ((FragmentActivity) mAc).getSupportFragmentManager().popBackStackImmediate();
                                    }
                                    entry(PayResultFragment.newInstance(
                                            Const.PayChannel.SDK_COIN, PayResult.SUCCESS, result.getMsg()));

                                    break;
                                // Statuses 2 and 3 end polling as failed and re-enable the button.
                                case 3:
                                case 2:
                                    ToastUtils.show(result.getMsg());
                                    showConfirmText(getString(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm")));
                                    StatisticsTracker.reportPayResult(mAc, 0, result.getMsg(), retentionEnabled);
                                    break;
                                // Any other status is still pending, so poll again in 500 ms; the
                                // loop runs until a final status, an error, or onStop removes the
                                // callback.
                                default:
                                    handler.postDelayed(pollOrderTask, 500);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // An error ends polling without rescheduling.
                        if (!isAdded()) return;
                        StatisticsTracker.reportPayResult(mAc, 0, msg, retentionEnabled);
                        ToastUtils.show(msg);
                    }
                });
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is sized before super.onCreateView builds the base layout.
        resizeFragmentContainer(
                getResources().getDimensionPixelOffset(
                        ResourceIds.getResourceId("dimen", "mumu_sdk_pay_fragment_width")),
                getResources().getDimensionPixelOffset(
                        ResourceIds.getResourceId("dimen", "mumu_sdk_pay_fragment_height")));
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // Read after the base view exists and before the code below uses payAmount and goodsName.
        readArguments();
        changePwsButton = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_chage_pws_btn"));
        failTipsView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_commit_sdk_pay_pws_fail_tips"));

        showChangePwsButton();
        // A password already locked goes through showPwdFailure with zero chances left, which
        // shows the tips, keeps the lock and disables the pay button.
        if (passwordLocked) {
            showPwdFailure(5, 0);
        }

        changePwsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyUserFragment.startPayPasswordVerify(mAc, "fragment_tag_goods_info", true);
            }
        });

        initPasswordView(mAc.getResources().getString(
                        ResourceIds.getResourceId("string", "mumu_sdk_sdk_coin_commit_sdk_pay_psw_tips")),
                new View.OnClickListener() {
                    //支付
                    @Override
                    public void onClick(View view) {
                        final PaymentSession data = getPayData();
                        final PaymentSession.PayOrderInfo order = getPayParam();
                        // Without a session or an order the click does nothing.
                        if (data != null && order != null) {
                            // State 2 checks the password first; verifyPassword then calls
                            // submitPayment to create the order.
                            if (payState == 2) {
                                verifyPassword(
                                        getPassword(), payAmount, payFlag, payState);
                            } else if (payState == 1) {  //立即支付
                                showPayingText(mAc.getResources().getString(
                                        ResourceIds.getResourceId("string", "mumu_sdk_sdk_coin_paying")));
                                // The quantity is fixed at 1, and the price goes through
                                // BigDecimal into a float, so a price of 6.5 is sent as 6.5f.
                                ApiClient.getInstance().payWithCoin(payAmount,
                                        getPassword(),
                                        order.merchantOrderId,
                                        order.productId,
                                        order.productName,
                                        1,
                                        new BigDecimal(order.price).floatValue(),
                                        order.customData,
                                        order.roleId,
                                        order.serverId,
                                        null,
                                        new ApiCallback<OrderResult>(mAc) {
                                            @Override
                                            public void onSuccess(OrderResult result) {
                                                if (!isAdded() || result == null) return;

                                                // Code 2102 is a wrong password: show the remaining
                                                // attempts and clear the input, and no polling
                                                // starts.
                                                if (result.getCode() == 2102) {
                                                    showPwdFailure(result.errorCount, result.remainChance);
                                                    clearPassword();
                                                } else {
                                                    // The order id comes from data when present, else
                                                    // from the reply's top level; if both are empty, the
                                                    // poll task only resets the button.
                                                    if (result.data != null
                                                            && !TextUtils.isEmpty(result.data.orderId)) {
                                                        orderId = result.data.orderId;
                                                    } else {
                                                        orderId = result.orderId;
                                                    }
                                                    // Posted rather than called directly so the first
                                                    // poll runs on the main Looper like the later ones.
                                                    handler.post(pollOrderTask);
                                                }
                                            }

                                            @Override
                                            public void onError(int code, String msg) {
                                                if (!isAdded()) return;

                                                ToastUtils.show(msg);
                                                clearPassword();
                                                showConfirmText(getString(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm")));
                                            }
                                        });
                            } else {
                                // Any other payState, including 0 when readArguments found no
                                // session, ends the page as canceled.
                                Logger.d("GoodsInfoFragment",
                                        "sdk coin pay pwd success, but payState is not right");
                                closePay(PayResult.CANCELED);
                            }
                        }
                    }
                });
        // The base layout's pay button gets a new height and label after initPasswordView.
        ViewGroup.LayoutParams params = payButton.getLayoutParams();
        params.height = getResources()
                .getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_new_px_52"));
        payButton.setLayoutParams(params);
        payButton.setText(mAc.getResources().getString(
                ResourceIds.getResourceId("string", "mumu_sdk_pay_page_btn_content")));

        TextView shouldPayValue = (TextView) root
                .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_should_pay_value"));
        shouldPayValue.setVisibility(View.VISIBLE);
        // payAmount is 0 when readArguments found no order.
        shouldPayValue.setText(payAmount + " ");

        TextView goodsNameValue = (TextView) root
                .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_should_goods_name"));
        goodsNameValue.setVisibility(View.VISIBLE);
        goodsNameValue.setText(goodsName);
        return root;
    }

    /**
     * With no arguments, loginInfo stays null and payType stays 0. With no mAc or PaymentSession,
     * payState stays 0, so a pay click closes as canceled.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            Serializable o = args.getSerializable("extra_login_info");
            if (o instanceof UserInfo2) {
                loginInfo = (UserInfo2) o;
            }
            payType = args.getInt("PAY_TYPE");
        }
        if (mAc != null) {
            PaymentSession data = getPayData();
            if (data != null) {
                retentionEnabled = data.isCouponChecked();
                payFlag = data.getCoinAmount();
                payState = data.getCoinSource();

                PaymentSession.PayOrderInfo order = getPayParam();
                if (order != null) {
                    payAmount = order.payCoin;
                    goodsName = order.productName;
                }
            }
        }
    }

    private void showChangePwsButton() {
        changePwsButton.setVisibility(View.VISIBLE);
    }

    /**
     * remainChance below 0 only clears the input and resets the label. At 0 or more it shows the
     * formatted tips and reports a failure with that text, or with a fixed fallback message when
     * the text is empty; exactly 0 also locks the password and disables paying.
     */
    private void showPwdFailure(int failCount, int remainChance) {
        clearPassword();
        payButton.setText(
                mAc.getResources().getString(ResourceIds.getResourceId("string",
                        "mumu_sdk_pay_page_btn_content")));
        if (remainChance >= 0) {
            failTipsView.setVisibility(View.VISIBLE);

            // Html.fromHtml lets the string resource carry markup around the remaining-chance
            // number.
            failTipsView.setText(Html.fromHtml(mAc.getResources().getString(ResourceIds
                    .getResourceId("string", "mumu_sdk_commit_pay_pws_fial_tips"), remainChance)));
            if (remainChance == 0) {
                passwordLocked = true;
                disablePayButton();
            }
            if (failTipsView.getText() != null) {
                String s = failTipsView.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    StatisticsTracker.reportPayResult(mAc, 0, s, retentionEnabled);
                } else {
                    StatisticsTracker.reportPayResult(mAc, 0, "平台币支付失败", retentionEnabled);
                }
            }
        }
    }

    /**
     * 验证支付密码
     */
    private void verifyPassword(final String password, final int coinAmount, final int optCode, final int optResult) {
        // Any successful reply other than code 2102 goes straight to submitPayment with the same
        // password.
        ApiClient.getInstance().verifyPassword(password, "pay_psw_change", new ApiCallback<OrderResult>(mAc) {
            @Override
            public void onSuccess(OrderResult response) {
                if (!isAdded() || response == null) return;

                if (response.getCode() == 2102) {
                    showPwdFailure(response.errorCount, response.remainChance);
                    clearPassword();
                } else {
                    submitPayment(password, coinAmount, optCode);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (!isAdded()) return;

                ToastUtils.show(msg);
                clearPassword();
                showConfirmText(getString(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm")));
            }
        });
    }

    private void submitPayment(final String t, final int coinAmount, final int optCode) {
        PaymentSession.PayOrderInfo order = getPayParam();
        if (order != null) {
            // The price is scaled to hundredths and truncated by intValue: 6.5 gives 650, and
            // 0.999 gives 99.
            int orderFee = new BigDecimal(order.price).multiply(new BigDecimal(100)).intValue();
            // The coin argument is coinAmount minus optCode, that is payAmount minus payFlag as
            // passed by verifyPassword: 100 coins with a flag of 30 sends 70.
            ApiClient.getInstance().createPayOrder(orderFee,
                    coinAmount - optCode,
                    order.merchantOrderId,
                    order.productId,
                    order.productName,
                    1,
                    new BigDecimal(order.price).floatValue(),
                    order.customData,
                    order.roleId,
                    order.serverId,
                    "",
                    t,
                    new ApiCallback<PayOrderResponse>(mAc) {
                        @Override
                        public void onSuccess(PayOrderResponse data) {
                            if (!isAdded()) return;

                            // A reply with no order id is treated as a failed payment.
                            if (data == null || data.data == null
                                    || TextUtils.isEmpty(data.data.orderId)) {
                                closePay(PayResult.FAILED);
                                return;
                            }

                            PaymentSession payData = getPayData();
                            if (payData != null) {
                                // The order result is stored on the shared PaymentSession before backing
                                // out of this page.
                                payData.setOrderDetail(data.data);
                            }
                            // Leaves the page through the activity's back handling instead of
                            // closePay.
                            mAc.onBackPressed();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (!isAdded()) return;

                            ToastUtils.show(msg);
                            closePay(PayResult.FAILED);
                        }
                    }
            );
        } else {    //没有获取到订单详情，支付取消
            closePay(PayResult.CANCELED);
        }
    }

    @Override
    protected void checkRetention() {
        // Falls back to getActivity when mAc is not set.
        Activity activity = mAc != null ? mAc : getActivity();
        // Retention is requested only while the coupon flag is off; otherwise, or on any error,
        // the page closes directly.
        if (activity != null && !retentionEnabled) {
            PayLauncher.launchPay(getPayData(), payType, new ApiCallback<PayRetentionEnvelope>(activity) {
                @Override
                public void onSuccess(PayRetentionEnvelope retainEnvelope) {
                    handleRetention(retainEnvelope);
                }

                @Override
                public void onError(int code, String msg) {
                    closeWithoutRetention();
                }
            });
        } else {
            closeWithoutRetention();
        }
    }

    /**
     * 处理支付挽留信息
     */
    private void handleRetention(PayRetentionEnvelope envelope) {
        // A missing envelope, or one that doesn't ask for retention, closes at once.
        if (envelope == null || !envelope.needPayRetention()) {
            closeWithoutRetention();
        } else {
            // The retention page receives this class name along with the login info, pay type and
            // amount read in readArguments.
            PayRetentionFragment frag = PayRetentionFragment.newInstance(
                    envelope,
                    loginInfo,
                    payType,
                    payAmount,
                    PayRedirectFragment.class.getName());
            show(frag);
        }
    }

    private void showPayingText(String paying) {
        // The button stays disabled during a request so the pay click can't be repeated;
        // showConfirmText enables it again.
        disablePayButton();
        payButton.setText(paying);
    }

    private void showConfirmText(String paying) {
        enablePayButton();
        payButton.setText(paying);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The close reason is reported after the base class has torn down.
        PayReporter.reportClose(mAc, closeReason);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Polling is not restarted here; a new poll starts only from a pay reply.
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        // Removing the pending poll keeps it from running against a stopped fragment.
        handler.removeCallbacks(pollOrderTask);
    }
}
