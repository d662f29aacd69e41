/*
 * Blank full-screen activity that a fragment starts for a result to run one payment through
 * PaySdk. onCreate reads the PayParam extra and posts run with a 500 ms delay. run gives PaySdk
 * the current user and calls pay. The pay callback puts the result into an Intent under the key
 * names carried by PayParam and, after another 500 ms, returns it with RESULT_OK and finishes. A
 * recreated instance skips all of this, and onResume calls PaySdk release every time the activity
 * resumes.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.obbedex.services.external.hex.GiftCardListData;
import com.obbedex.services.external.hex.PayCallback;
import com.obbedex.services.external.hex.PayParams;
import com.obbedex.services.external.hex.MoneyFormatter;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.PaySdk;
import com.obbedex.services.external.hex.PayChannel;

import java.io.Serializable;

public class PayDummyActivity extends Activity implements Runnable {

    /**
     * The PayParam travels as a Serializable extra under pay_param, and the result comes back to
     * the fragment's onActivityResult with requestCode.
     */
    public static void start(Fragment fragment, int requestCode, @NonNull PayParam param) {
        Intent intent = new Intent(fragment.getActivity(), PayDummyActivity.class);
        intent.putExtra("pay_param", param);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Created only on a first launch with a valid PayParam, so it stays null in recreated
     * instances.
     */
    private Handler handler;
    private PayParam payParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceIds.getResourceId("layout", "mumu_sdk_activity_pay_dummy"));
        // state_store is written by onSaveInstanceState, so finding it means this instance is a
        // recreation rather than a first launch, and a recreation never starts a payment of its
        // own.
        if (savedInstanceState != null && savedInstanceState.getBoolean("state_store", false)) {
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Serializable param = intent.getSerializableExtra("pay_param");
        // instanceof also rejects a missing extra, because null is not an instance; both cases
        // finish without setResult, so the caller gets the default RESULT_CANCELED.
        if (!(param instanceof PayParam)) {
            finish();
            return;
        }
        this.payParam = (PayParam) param;
        handler = new Handler();
        // Created in onCreate on the main thread, so run and the later result Runnable both
        // execute on the main looper.
        handler.postDelayed(this, 500);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Only the pending run posting is cancelled; the result Runnable posted from the pay
            // callback is a different object and is not removed.
            handler.removeCallbacks(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PaySdk.getInstance().release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the bundle so that onCreate of a recreated instance can tell it apart from a first
        // launch.
        outState.putBoolean("state_store", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void run() {
        if (this.payParam != null) {
            UserInfo2 loginInfo = AccountManager.getCurrentUser();
            // A missing current user is treated as impossible at this step and raises a
            // RuntimeException.
            if (loginInfo == null) {
                throw new RuntimeException("loginInfo should not be null in this step");
            }
            PaySdk.getInstance().setUserInfo(this, loginInfo.getGameUid(), loginInfo.token);
            PayParams params = MoneyFormatter.toPayParams(payParam);
            // amount is a string parsed with Double.valueOf, so "6.00" becomes 6.0 and a
            // non-numeric value throws NumberFormatException; the currency is always CNY.
            PaySdk.getInstance().pay(this,
                    payParam.channel,
                    payParam.orderId,
                    Double.valueOf(payParam.amount),
                    "CNY",
                    payParam.extraInfo,
                    payParam.notifyUrl,
                    params,
                    new PayCallback() {
                        @Override
                        public void onPayResult(int resultCode, final String resultMsg, String resultChannel) {
                            final Intent intent = new Intent();
                            // The extra names come from the caller's PayParam, so the caller
                            // chooses the keys it reads the code, message and channel from.
                            intent.putExtra(payParam.resultCodeKey, resultCode);
                            intent.putExtra(payParam.resultMessageKey, resultMsg);
                            // This stores the channel requested in payParam, not the resultChannel
                            // value reported by the callback.
                            intent.putExtra(payParam.resultChannelKey, payParam.channel);
                            // The result is always returned as RESULT_OK, whatever the payment
                            // outcome, which is carried only in the code extra; the 500 ms delay
                            // runs through the same handler.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }, 500);

                        }
                    }, null);
        }
    }

    /**
     * Sent as an intent extra, so every field, including channel and productInfo, must itself be
     * serializable, or writing the extra fails.
     */
    public static final class PayParam implements Serializable {
        public PayChannel channel;
        public String appId;
        public String serverId;
        public String roleId;
        public String productName;
        public String orderId;
        public String amount;
        public int amountType;
        public String extraInfo;
        public String notifyUrl;
        public String merchantId;
        public int payType;
        public String resultCodeKey;
        public String resultMessageKey;
        public String resultChannelKey;
        public int resultCode;
        public int platformType;
        public GiftCardListData productInfo;
    }
}
