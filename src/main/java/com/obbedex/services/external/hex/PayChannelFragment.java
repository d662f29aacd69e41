/*
 * Runs a QR-code payment screen. When the view is created, it reads the order arguments and starts
 * a payment through PaySdk. The returned URL is turned into a QR bitmap on an AsyncTask, and the
 * screen switches between loading, loaded and error layouts. PaySdk results come back to
 * onPayCallback, which sends codes 0 to 3 to failure, success, paying and cancel handling on the
 * hosting BaseActivity. Leaving asks the server for the result first unless the order is prepaid,
 * which may open PayRetentionFragment; otherwise cancelPay reports CANCELED. Shared state lives in
 * the PaymentSession from getPayData, whose resultPending flag gates PaySdk callbacks and status
 * queries.
 */
package com.obbedex.services.external.hex;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.dialog.ConfirmDialogBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * 扫码支付页面
 */
public class PayChannelFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Set by newInstance and also kept in the argument bundle, so a fragment the system
     * recreates from its arguments reads it back in readArguments.
     */
    private Const.PayChannel mPayChannel;
    /**
     * Read from PAY_TYPE. The value 2 changes the success path (coin purchase analytics and the
     * password setup page) and skips the gift-card loading text.
     */
    private int mPayType;
    private UserInfo2 mUserInfo;
    /**
     * Total price from pay_price_int; here it is only passed on to PayRetentionFragment.
     */
    private int mPrice;
    private ImageView mQrCodeView;
    private TextView mMsgView;
    private View mLoadingLayout;
    private View mLoadedLayout;
    private View mLoadErrorLayout;
    /**
     * Holds only the latest QR generation task. An earlier one is cancelled when a new URL
     * arrives, and onDestroy cancels the last one.
     */
    private AsyncTask<Void, Void, Bitmap> mTask;
    private TextView mLoadingTextView;

    /**
     * 传订单参数页面
     */
    public static PayChannelFragment newInstance(UserInfo2 userInfo, Const.PayChannel payChannel, int payType, int totalPrice) {
        PayChannelFragment fragment = new PayChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_login_info", userInfo);
        bundle.putInt("PAY_TYPE", payType);
        bundle.putInt("pay_price_int", totalPrice);
        bundle.putSerializable("pay_channel", payChannel);
        fragment.setArguments(bundle);
        // Also kept in the bundle, so it survives fragment recreation like the other arguments.
        fragment.mPayChannel = payChannel;
        return fragment;
    }

    /**
     * getResources and getString throw if the fragment is no longer attached, which can happen
     * when this runs from onPostExecute. Any exception is printed and the layouts stay as they
     * were.
     */
    private void showQrCode(Bitmap bitmap) {
        try {

            Resources resources = getResources();
            mQrCodeView.setImageBitmap(bitmap);
            mMsgView.setText(getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_scan_open_app"), mPayChannel.getName()));
            mMsgView.setText(getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_scan_open_app"), mPayChannel.getName()));
            Drawable drawable = resources.getDrawable(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_scan"));
            if (drawable != null) {
                int size = resources.getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_new_px_24"));
                // setCompoundDrawablesRelative draws using the drawable's own bounds, so it is
                // sized here to a square whose side is the px_24 dimension.
                drawable.setBounds(0, 0, size, size);
                mMsgView.setCompoundDrawablesRelative(drawable, null, null, null);
            }

            mLoadingLayout.setVisibility(View.GONE);
            mLoadedLayout.setVisibility(View.VISIBLE);
            mLoadErrorLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retention is offered only when order params exist and the envelope is non-null and asks for
     * it. Without a BaseActivity nothing further happens; every other case cancels.
     */
    private void handlePayCheck(PayRetentionEnvelope envelope) {
        if (getPayParam() != null && envelope != null && envelope.needPayRetention()) {
            PayRetentionFragment fragment = PayRetentionFragment.newInstance(envelope, mUserInfo, mPayType, mPrice, PayChannelFragment.class.getName());
            BaseActivity baseActivity = getBaseActivityApi();
            if (baseActivity != null) {
                baseActivity.replaceFragment(fragment, mAc);
            }
        } else {
            this.cancelPay();
        }
    }

    /**
     * 调用返回页面显示
     */
    private void notifyPageState(PayResult state) {
        // The result is reported only when both the BaseActivity and mAc are present; otherwise it
        // is dropped silently.
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null && mAc != null) {
            baseActivity.finishPay(state, mAc);
        }
    }

    /**
     * 二维码回调
     *
     * @param url 二维码链接
     */
    @SuppressLint("StaticFieldLeak")
    private void onQrCodeUrl(final String url) {
        // An empty URL goes straight to the error layout. A non-empty URL is saved in PaymentSession so
        // that startPay can reuse it for a prepaid order instead of creating a new one.
        Logger.logWithTag("PAY_QR_CODE", " : onGetQrCodeUrl  = " + url + "    mPayChannel = " + mPayChannel);
        // TextUtils.isEmpty also covers a null URL.
        if (TextUtils.isEmpty(url)) {
            showErrorLayout();
        } else {
            if (mAc != null) {
                PaymentSession data = getPayData();
                if (data != null) {
                    data.setPendingError(url);
                }
            }
            // Only the WeChat and Alipay QR channels draw a code; a URL for any other channel goes
            // to the error layout.
            if (mPayChannel == Const.PayChannel.WEIXIN_QR_CODE || mPayChannel == Const.PayChannel.ALIPAY_QR_CODE) {
                // The size is read on the main thread before the task starts, because
                // doInBackground should not touch fragment resources; the bitmap is size by size
                // pixels.
                final int size = getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_pay_qr_code_size"));
                // A cancelled AsyncTask does not run onPostExecute, so a slower earlier task
                // cannot overwrite the newer QR code.
                if (mTask != null) {
                    mTask.cancel(true);
                }
                Logger.logWithTag("PAY_QR_CODE", " : start Get QrCodeUrl  start");
                mTask = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        return QrCodeGenerator.generate(url, size, size);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        Logger.logWithTag("PAY_QR_CODE", " : start Get QrCodeUrl  end");
                        // Only the two QR channels reach this point, so any channel other than
                        // WEIXIN_QR_CODE here is ALIPAY_QR_CODE.
                        String eventName = mPayChannel == Const.PayChannel.WEIXIN_QR_CODE ?
                                "payment_qrcoe_wechat" : "payment_qrcoe_ali";
                        // A null bitmap counts as a generation failure and is reported with false.
                        if (bitmap != null) {
                            Analytics.track(eventName);
                            showQrCode(bitmap);
                            StatisticsTracker.reportQrcodeResult(true, eventName);
                        } else {
                            showErrorLayout();
                            StatisticsTracker.reportQrcodeResult(false, eventName);
                        }
                    }
                };
                mTask.execute();
            } else {
                showErrorLayout();
            }
        }
    }

    private void showErrorLayout() {
        try {
            mLoadingLayout.setVisibility(View.GONE);
            mLoadedLayout.setVisibility(View.GONE);
            mLoadErrorLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Taken from PaymentSession.isCouponChecked in readArguments. It decides whether startPay
     * reuses the saved URL and whether leaving skips the server query.
     */
    private boolean mHasPrepaidOrder;

    /**
     * Missing user info falls back to the current account. A missing channel leaves mPayChannel as
     * newInstance set it, and missing ints read as 0.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPayType = bundle.getInt("PAY_TYPE");
            Serializable serializable = bundle.getSerializable("extra_login_info");
            if (serializable instanceof UserInfo2) {
                mUserInfo = (UserInfo2) serializable;
            } else {
                mUserInfo = AccountManager.getInstance().getCurrentUser();
            }
            mPrice = bundle.getInt("pay_price_int");
            Serializable channel = bundle.getSerializable("pay_channel");
            if (channel instanceof Const.PayChannel) {
                mPayChannel = (Const.PayChannel) channel;
            }
        }
        if (mAc != null) {
            PaymentSession data = getPayData();
            if (data != null) {
                mHasPrepaidOrder = data.isCouponChecked();
                if (data.getOrderInfo() != null) {
                    int payMode = data.getPayMode();
                    // The gift-card loading text is used only when order info exists, pay mode is
                    // 3, coins are sufficient and mPayType is not 2. mLoadingTextView must already
                    // be found, which onCreateView does before calling this.
                    if (mPayType != 2 && payMode == 3 && data.isCoinSufficient() && mLoadingTextView != null) {
                        mLoadingTextView.setText(ResourceIds.getResourceId("string", "mumu_sdk_pay_qrcode_loading_with_gift_card"));
                    }
                }
            }
        }
    }

    /**
     * Without a prepaid order, the server is asked for the result before cancelling. A prepaid
     * order, a missing mAc or missing PaymentSession cancels directly.
     */
    private void queryPayResult() {
        PaymentSession data = getPayData();
        if (mAc != null && !mHasPrepaidOrder && data != null) {
            // A successful check goes to handlePayCheck, which may show retention; any error
            // cancels at once.
            PayLauncher.launchPay(data, mPayType, new ApiCallback<PayRetentionEnvelope>(mAc) {

                @Override
                public void onSuccess(PayRetentionEnvelope envelope) {
                    handlePayCheck(envelope);
                }

                @Override
                public void onError(int code, String message) {
                    PayChannelFragment.this.cancelPay();
                }
            });
        } else {
            cancelPay();
        }
    }

    /**
     * Always ends by reporting CANCELED to the activity. The cancel hook runs only when order
     * params exist, but the pending flag is cleared whenever PaymentSession exists.
     */
    private void cancelPay() {
        if (mAc != null) {
            PaymentSession data = getPayData();
            if (data != null) {
                if (getPayParam() != null) {
                    MoneyFormatter.onPayCanceled(mAc, mPayType, data);
                }
                data.clearPendingFlag();
            }
        }
        // Runs even without mAc or PaymentSession, so the activity is always told that the payment
        // was cancelled.
        notifyPageState(PayResult.CANCELED);
    }

    public void startPay(final Const.PayChannel payChannel, final Const.QrCodeCallBack callback) {
        PaymentSession data = null;
        if (mAc != null) {
            data = getPayData();
        }
        // A missing session or an incomplete order cancels right away, before any PaySdk call or
        // QR display.
        if (data == null || !data.isOrderComplete()) {
            this.cancelPay();
            return;
        }

        final PaymentSession finalData = data;
        PayCallback payCallback = new PayCallback() {
            @Override
            public void onPayResult(int code, String info, String data) {
                Logger.logWithTag("PAY_QR_CODE", " : payCallBack  = " + finalData.resultPending);
                // Results that arrive while finalData.resultPending is false are ignored, so late
                // PaySdk callbacks after the flag is cleared have no effect.
                if (finalData.resultPending) {
                    // 4 表示返回了二维码链接
                    if (code == 4) {
                        Logger.logWithTag("PAY_QR_CODE", " : " + data);
                        callback.onSuccess(data);
                    } else {
                        Logger.log("other pay code: " + code);
                        // Any code other than 4, such as 1 for success, is converted to the SDK
                        // channel type and handled by onPayCallback.
                        onPayCallback(Const.toSDKChannel(payChannel), code, info);
                    }
                }
            }
        };
        PayResultListener listener = new PayResultListener() {

            @Override
            public boolean canQueryStatus() {
                boolean canQueryStatus = false;
                try {
                    Logger.log("canQueryStatus : " + finalData.resultPending + " " + isAdded());
                    // Status polling is allowed only while the result is pending and the fragment
                    // is still added; an exception counts as false.
                    canQueryStatus = finalData.resultPending && isAdded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return canQueryStatus;
            }
        };

        String qrCodeUrl = data.pendingError;
        if (mHasPrepaidOrder && qrCodeUrl != null && !qrCodeUrl.isEmpty()) {
            // resultPending is set before the saved URL is shown and login is called, so PaySdk
            // callbacks from this session are accepted.
            data.resultPending = true;
            callback.onSuccess(qrCodeUrl);
            PaySdk.getInstance().login(getActivity(), Const.toSDKChannel(payChannel), payCallback, listener);
        } else {
            PaymentSession.PayOrderInfo info = getPayParam();
            UserInfo2 userInfo = AccountManager.getInstance().getCurrentUser();
            // Without a logged-in user there is no game uid or token for PaySdk, so the payment is
            // cancelled.
            if (userInfo == null) {
                this.cancelPay();
            } else {
                PaySdk.getInstance().setUserInfo(getActivity(), userInfo.getGameUid(), userInfo.token);
                PayParams payParams = MoneyFormatter.buildPayParams(mPayType, Const.toSDKChannel(payChannel), data);
                // The flag is set just before pay, so payCallback and canQueryStatus treat this
                // order as pending.
                data.resultPending = true;
                Logger.logWithTag("PAY_QR_CODE ", ": call pay func");
                // info.price is a string parsed as a double, for example "6.00" becomes 6.0, and
                // the currency is fixed to CNY.
                PaySdk.getInstance().pay(getActivity(), Const.toSDKChannel(payChannel),
                        info.merchantOrderId,
                        Double.parseDouble(info.price), "CNY",
                        info.productId,
                        info.productName,
                        payParams,
                        payCallback, listener);
            }
        }
    }

    /**
     * 支付返回数据回调
     *
     * @param channel 支付渠道
     * @param code    返回状态码
     * @param msg     状态消息
     */
    public void onPayCallback(final PayChannel channel, final int code, final String msg) {
        Logger.log(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, msg));

        Const.PayChannel localChannel = Const.toLocalChannel(channel);
        // Every code is reported before the switch, including ones the switch does not support.
        StatisticsTracker.reportPayResult(mAc, code, msg, mHasPrepaidOrder);

        BaseActivity baseActivity = getBaseActivityApi();
        switch (code) {
            case 0:
                if (baseActivity != null) {
                    baseActivity.setPayStatus(PayStatus.FAILED);
                    baseActivity.showFragment(PayResultFragment.newInstance(localChannel, PayResult.FAILED, msg), mAc);
                }
                break;
            case 1:
                if (baseActivity != null) {
                    baseActivity.setPayStatus(PayStatus.SUCCESS);
                }
                PaymentSession data = getPayData();
                PaymentSession.PayOrderInfo info = getPayParam();

                // For pay type 2, the coin purchase is tracked with the merchant order id when one
                // is known. The password setup page is then shown, told whether a pay password is
                // already set.
                if (mPayType == 2) {
                    HashMap<String, Object> map = new HashMap<>();
                    if (data != null && info != null && !TextUtils.isEmpty(info.merchantOrderId)) {
                        map.put("payment_order_id", info.merchantOrderId);
                    }
                    Analytics.track("buy_coin_success", map);

                    UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                    if (baseActivity != null) {
                        baseActivity.showFragmentWithBack(PasswordSetupPage.newInstance(userInfo3 != null && userInfo3.isSetPayPsw()), true, mAc);
                    }
                } else if (baseActivity != null) {
                    baseActivity.showFragment(PayResultFragment.newInstance(localChannel, PayResult.SUCCESS, msg), mAc);
                }

                // Channel analytics run for every successful payment; only the two QR channels
                // produce an event.
                HashMap<String, Object> map = new HashMap<>();
                if (data != null && info != null) {
                    map.put("payment_order_id", info.merchantOrderId);
                }
                if (mPayChannel == Const.PayChannel.ALIPAY_QR_CODE) {
                    Analytics.track("payment_alipay_qrcode", map);
                } else if (mPayChannel == Const.PayChannel.WEIXIN_QR_CODE) {
                    Analytics.track("payment_weixin_qrcode", map);
                }
                break;
            case 2:
                // Code 2 means the payment is still in progress, so PAYING is passed to the
                // activity through finishPay.
                notifyPageState(PayResult.PAYING);
                break;
            case 3:
                this.cancelPay();
                break;
            default:
                Logger.logError("pay code not supported");
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed. Only the positive button leads to queryPayResult; the negative
        // one leaves the payment running.
        new ConfirmDialogBuilder(getActivity())
                .setMessage(getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_stop_confirm")))
                .setPositiveButton(ResourceIds.getResourceId("string", "mumu_sdk_pay_stop_confirm_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryPayResult();
                    }
                })
                .setNegativeButton(ResourceIds.getResourceId("string", "mumu_sdk_pay_stop_confirm_cancel"), null)
                .show();
        return true;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.logWithTag("PAY_QR_CODE", ": enter into pay page");
        // Resizes the shared container to the payment dimensions before the layout is inflated.
        resizeFragmentContainer(
                getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen",
                        "mumu_sdk_pay_fragment_width")), getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen",
                        "mumu_sdk_pay_fragment_height")));

        View rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_scan_pay"), container, false);
        NewTitleBarView titleBar = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPayResult();
            }
        });
        mQrCodeView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_qrcode"));
        mLoadingLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_qrcode_loading_layout"));
        mLoadedLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_qrcode_loaded_layout"));
        mLoadErrorLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_qrcode_load_error_layout"));
        mMsgView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_qrcode_msg"));
        mLoadingTextView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_qrcode_loading_text_view"));
        // Starts in the loading state; showQrCode or showErrorLayout later switch to one of the
        // other two layouts.
        initView(mLoadingLayout, View.VISIBLE);
        initView(mLoadedLayout, View.GONE);
        initView(mLoadErrorLayout, View.GONE);
        // Must run before startPay because it sets mPayChannel, mPayType and mHasPrepaidOrder, and
        // it needs mLoadingTextView, which is found above.
        readArguments();
        // The URL from either the saved-URL path or PaySdk code 4 goes to onQrCodeUrl; onFailed
        // shows the error layout.
        startPay(mPayChannel, new Const.QrCodeCallBack() {
            @Override
            public void onFailed() {
                showErrorLayout();
            }

            @Override
            public void onSuccess(String url) {
                onQrCodeUrl(url);
            }
        });
        return rootView;
    }

    private void initView(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onPostExecute from updating views of a destroyed fragment.
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Logs the channel out of PaySdk whenever the view goes away; any exception is only
            // printed.
            if (mPayChannel != null) {
                PaySdk.getInstance().logout(Const.toSDKChannel(mPayChannel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
