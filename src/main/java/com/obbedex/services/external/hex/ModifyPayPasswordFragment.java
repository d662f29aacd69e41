/*
 * Changes the pay password with two requests linked by a ticket. submit checks both inputs and
 * calls verifyPassword with the old password for the pay_psw_change scene. On success,
 * updatePayPassword sends that ticket with the new password. The button shows loading across both
 * calls and stops on any error or on the final result. On success the cached user info is marked
 * as having a pay password, then goBack leaves. onCreateView must run first, since it sets the
 * input and button fields that these methods use.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

/**
 * 修改支付密码：输入原支付密码验证身份 (换取 ticket)，再设置新支付密码。
 * Arguments: "center_title_id" (title), FROM_TAG (where to go back to), "theme".
 */
public class ModifyPayPasswordFragment extends BaseLoginFragment {

    private EditText oldPswInput;

    private EditText newPswInput;

    private MuMuLoadingButton submitButton;

    private void submit() {
        final String oldPsw = oldPswInput.getText().toString();
        final String newPsw = newPswInput.getText().toString();
        // Only emptiness is checked here. No length or format check is made; any error message
        // from the server is shown as a toast as is.
        if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw)) {
            ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_error_password_null"));
            return;
        }
        // Stays loading through the second request; only a verify error or updatePayPassword's
        // callbacks stop it.
        submitButton.startLoading();
        ApiClient.getInstance().verifyPassword(oldPsw, "pay_psw_change", new ApiCallback<Ticket>(mAc) {
            @Override
            public void onSuccess(Ticket data) {
                // newPsw is captured as final so this callback can pass it on together with the
                // ticket.
                updatePayPassword(data.ticket, newPsw);
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(message);
            }
        });
    }

    private void updatePayPassword(String ticket, String newPsw) {
        ApiClient.getInstance().updatePayPsw(ticket, newPsw, new ApiCallback<BaseResponse>(mAc) {
            @Override
            public void onSuccess(BaseResponse data) {
                submitButton.stopLoading();
                // Updates the cached copy so later reads of the user info show a pay password as
                // set. This is skipped when no user info is cached for the current id.
                UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                if (userInfo != null) {
                    userInfo.setSetPayPsw(true);
                    AccountManager.getInstance().saveUserInfo(userInfo);
                }
                // The toast is shown before goBack, so it still appears after this page is left.
                ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_modify_success"));
                goBack();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Back to the page named by FROM_TAG, else one step back.
     */
    private void goBack() {
        Bundle arguments = getArguments();
        // The empty default turns both a missing argument bundle and a missing or empty tag into
        // the plain back() case.
        String fromTag = arguments != null ? arguments.getString(FROM_TAG, "") : "";
        if (!TextUtils.isEmpty(fromTag)) {
            pop(fromTag);
        } else {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        // -1 marks an absent title argument and falls back to the default modify-pay-password
        // title.
        int title = arguments != null ? arguments.getInt("center_title_id", -1) : -1;
        setupTitle(view, title != -1 ? title : ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_pay_password"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
        setTitleBarMode(0);
        initHeader();
        initFooter();

        MuMuEditTextLayout oldLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        oldLayout.setPayPasswordStyle();
        // Both layouts hold an input with the same inner id, so each lookup starts from its own
        // layout to get the right field.
        oldPswInput = oldLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        oldPswInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_original_hint"));

        MuMuEditTextLayout newLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        newLayout.setPayPasswordStyle();
        newPswInput = newLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        newPswInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_input_pay_pw"));

        // Kept in a field because both request callbacks stop its loading state.
        submitButton = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setupSignOption(view);
        return view;
    }
}
