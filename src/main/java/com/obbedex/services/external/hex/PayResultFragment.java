/*
 * Shows a success or failure icon and message after a payment and lets the user leave. newInstance
 * keeps the PayResult in a field and as a serializable argument; onCreateView reads it back from
 * the arguments when the field is null. The return button, and the title back button for SUCCESS
 * or FAILED, call exitPayResult. That method may open IdentifyUserFragment to bind a phone and
 * then reports the result. The system back key calls finishPay instead.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class PayResultFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Read by every exit path. The field is restored from the "pay_result" argument only while it
     * is null.
     */
    private PayResult payResult;

    /**
     * Only payResult is kept, in a field and in the arguments Bundle. payChannel and
     * payUrl are not stored.
     */
    public static PayResultFragment newInstance(Const.PayChannel payChannel, PayResult payResult, String payUrl) {
        PayResultFragment payResultFragment = new PayResultFragment();
        payResultFragment.payResult = payResult;
        Bundle args = new Bundle();
        args.putSerializable("pay_result", payResult);
        payResultFragment.setArguments(args);
        return payResultFragment;
    }

    /**
     * After a successful payment by a user who should bind a mobile after paying but has none,
     * this opens IdentifyUserFragment in password mode toward BindPhoneFragment with bind_type 3.
     * jumpBinding then becomes true, so notifyPayResult gets false. Example: a failed payment, or
     * a user with a bound mobile, opens no binding screen and passes true.
     */
    private void exitPayResult() {
        BaseActivity baseActivity = getBaseActivityApi();
        boolean jumpBinding = false;
        if (payResult == PayResult.SUCCESS) {
            UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
            if (userInfo3 != null && userInfo3.isBindMobileAfterPay() && !userInfo3.isBindMobile()) {
                Bundle bundle = new Bundle();
                bundle.putInt("title", ResourceIds.getResourceId("string", "mumu_sdk_user_center_bind_mobile_for_account_safety"));
                bundle.putInt("identify_type", 1);
                bundle.putString("next_fragment", BindPhoneFragment.class.getName());
                bundle.putInt("bind_type", 3);
                Fragment identifyUserFragment = new IdentifyUserFragment();
                identifyUserFragment.setArguments(bundle);
                jumpBinding = true;

                if (baseActivity != null) {
                    baseActivity.showFragmentNamed(identifyUserFragment, true, "IdentifyUserFragment", mAc);
                }
            }
        }

        if (baseActivity != null) {
            baseActivity.notifyPayResult(payResult, !jumpBinding, mAc);
        }
    }

    /**
     * Always returns true, so the back press counts as handled even when no BaseActivity is found.
     */
    @Override
    public boolean onBackPressed() {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.finishPay(payResult, mAc);
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores the result from the arguments only when newInstance's field value is absent.
        if (payResult == null && getArguments() != null) {
            payResult = (PayResult) getArguments().getSerializable("pay_result");
        }
        View v = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_pay_result"), container, false);
        NewTitleBarView titleBarView = v.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBarView.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other result leaves the title back button with no effect.
                if (payResult == PayResult.SUCCESS || payResult == PayResult.FAILED) {
                    exitPayResult();
                }
            }
        });
        ImageView ivPayResultIcon = v.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_result_icon"));
        TextView tvPayResultMsg = v.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_result_msg"));
        // Only the two listed results change the icon and text; any other value keeps what the
        // layout defines.
        switch (payResult) {
            case SUCCESS:
                ivPayResultIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_result_success"));
                tvPayResultMsg.setText(ResourceIds.getResourceId("string", "mumu_sdk_pay_success"));
                break;
            case FAILED:
                ivPayResultIcon.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_pay_result_failed"));
                tvPayResultMsg.setText(ResourceIds.getResourceId("string", "mumu_sdk_pay_failure"));
                break;
        }

        v.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_return_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPayResult();
            }
        });

        // On success, non-empty resultContent from the pay parameters replaces the default success
        // message.
        if (payResult == PayResult.SUCCESS) {
            PaymentSession.PayOrderInfo info = getPayParam();
            if (info != null && !TextUtils.isEmpty(info.resultContent)) {
                tvPayResultMsg.setText(info.resultContent);
            }
        }

        return v;
    }
}
