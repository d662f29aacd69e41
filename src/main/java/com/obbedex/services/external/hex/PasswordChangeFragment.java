/*
 * Sets a new login or pay password in one of several modes chosen by the "type" argument.
 * onCreateView reads the type, SMS code, old password, mobile, ticket and originating tag, and
 * then initViews builds two password fields whose content enables the confirm button. submit
 * checks that the two entries match and sends one ApiClient request for the mode. On success the
 * stored user records are updated, and finishFlow or goBack picks the next page from the type and
 * fromTag. Errors stop the button's loading state and toast the server message.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

/**
 *  修改密码
 */
public class PasswordChangeFragment extends BaseLoginFragment implements FragmentBackHandler {
    /**
     * Mode string from the "type" argument. It picks the request in submit, the pay-password
     * styling in initViews and the target page in goBack. A value that matches no case in submit
     * sends no request.
     */
    private String type = "";
    private String smsCode = "";
    private String oldPsw = "";
    private String mobile = "";
    private String ticket = "";

    private EditText newPswInput;
    private EditText confirmPswInput;
    private MuMuLoadingButton submitButton;
    /**
     * Tag of the opening page; "fragment_tag_goods_info" sends the finish and back steps to the
     * purchase-flow targets.
     */
    private String fromTag = "";

    /**
     * 通过旧密码修改新密码
     */
    private void updatePswByPsw(final String newPsw) {
        // Success goes through onPswChanged, which updates the stored flags and navigates.
        ApiClient.getInstance().updatePswByPsw(oldPsw, newPsw, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                onPswChanged();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    /**
     * 通过验证码修改密码
     */
    private void updatePswBySms(final String newPsw) {
        ApiClient.getInstance().updatePswBySms(smsCode, newPsw, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                onPswChanged();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(getActivity(), message);
            }
        });
    }


    /**
     * 设置支付密码
     */
    private void updatePayPsw(final String newPsw) {
        // Sets the pay password using the ticket. The toast is chosen before the flag is updated.
        // A user who already had a pay password gets a tracking event and the modify-success text;
        // anyone else gets the set-success text. The stored record is then marked as having a pay
        // password and the flow finishes.
        ApiClient.getInstance().updatePayPsw(ticket, newPsw, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                if (userInfo != null) {
                    if (userInfo.isSetPayPsw()) {
                        StatisticsTracker.trackEvent("支付密码", "支付密码-修改支付密码成功");
                        ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_modify_success")));
                    } else {
                        ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_set_empty_pay_password_success")));
                    }
                }

                if (userInfo != null) {
                    userInfo.setSetPayPsw(true);
                    AccountManager.getInstance().saveUserInfo(userInfo);
                }
                finishFlow();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    /**
     * 忘记密码后设置新密码
     */

    private void forgetPsw(final String newPsw) {
        // Unlike the other modes, this one leaves the stored user flags alone; it navigates back
        // first and then toasts.
        ApiClient.getInstance().forgetPsw(mobile, smsCode, newPsw, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                goBack();
                ToastUtils.show(getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_modify_success")));
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    /**
     * 通过微信授权修改密码
     */
    private void updatePswByWechat(final String newPsw) {
        // The current user's token is sent with the ticket; an empty token is sent when no current
        // user is stored.
        UserInfo2 userInfo3 = AccountManager.getInstance().getCurrentUser();
        String wechatToken = "";
        if (userInfo3 != null) {
            wechatToken = userInfo3.getToken();
        }
        ApiClient.getInstance().updatePswByWechat(wechatToken, ticket, newPsw, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                onPswChanged();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    /**
     * From the goods-info page it first tries closeWithCheckPayStatus and closes only when that
     * returns false. From any other page it goes back according to the type.
     */
    private void finishFlow() {
        if(fromTag.equals("fragment_tag_goods_info")){
            if(!closeWithCheckPayStatus()) {
                close();
            }
        }else {
            goBack();
        }
    }


    /**
     * Each mode group has two targets, and the first is used when the page was opened from
     * goods-info. Password and SMS modes clear to IdentifyUserFragment or pop to
     * AccountManageFragment. WeChat modes clear to WechatQrcodeFragment or pop to
     * AccountManageFragment. Forget-password and unknown types take a plain back step.
     */
    private void goBack() {
        switch (type) {
            case "type_update_psw_by_psw":
            case "type_update_pay_psw":
            case "type_update_psw_by_sms":
                if(fromTag.equals("fragment_tag_goods_info")){
                    clear("IdentifyUserFragment");
                }else {
                    pop("AccountManageFragment");
                }
                break;
            case "type_update_psw_by_wechat":
            case "type_update_pay_psw_wechat":
                if(fromTag.equals("fragment_tag_goods_info")){
                    clear("WechatQrcodeFragment");
                }else {
                    pop("AccountManageFragment");
                }
                break;
            case "type_forget_psw":
            default:
                back();
                break;
        }
    }

    /**
     * The toast reads the flag before it is set, so a first password shows set-success and a later
     * change shows modify-success. Both stored records, the per-user info and the current user,
     * then get the password flag before the flow finishes.
     */
    private void onPswChanged() {
        UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        if (userInfo3 != null) {
            if (userInfo3.isSetPsw()) {
                ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_modify_success")));
            } else {
                ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_set_pw_success")));
            }
            userInfo3.setSetPsw(true);
            AccountManager.getInstance().saveUserInfo(userInfo3);
        }

        UserInfo2 userInfo2 = AccountManager.getInstance().getCurrentUser();
        if (userInfo2 != null) {
            userInfo2.setSetPsw(true);
            AccountManager.getInstance().saveUser(userInfo2);
        }
        finishFlow();

    }

    /**
     * A mismatch only shows a toast and leaves the page as it is. The button stays disabled until
     * both fields have text.
     */
    private void submit() {
        String newPsw = newPswInput.getText().toString();
        String newPswConfirm = confirmPswInput.getText().toString();
        if (!newPsw.equals(newPswConfirm)) {
            ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_user_center_inconsistent_password_input"));
            return;
        }
        submitButton.startLoading();
        switch (type) {
            case "type_update_psw_by_psw":
                updatePswByPsw(newPsw);
                break;
            case "type_update_psw_by_sms":
                updatePswBySms(newPsw);
                break;
            case "type_forget_psw":
                forgetPsw(newPsw);
                break;
            case "type_update_psw_by_wechat":
                updatePswByWechat(newPsw);
                break;
            case "type_update_pay_psw":
            case "type_update_pay_psw_wechat":
                updatePayPsw(newPsw);
                break;
        }
    }

    /**
     * A field that has not been looked up yet counts as filled. Otherwise any empty field disables
     * the button: text in the first field with an empty confirm field keeps it disabled.
     */
    private void updateButtonState() {
        boolean newPswExist = true;
        boolean confirmPswExist = true;

        if (null != newPswInput && TextUtils.isEmpty(newPswInput.getText())) {
            newPswExist = false;
        }

        if (null != confirmPswInput && TextUtils.isEmpty(confirmPswInput.getText())) {
            confirmPswExist = false;
        }

        submitButton.setEnabled(newPswExist && confirmPswExist);
    }

    /**
     * The title comes from the "center_title_id" argument, falling back to the change-password
     * string. Without arguments no title is set up.
     */
    private void initViews(View view) {
        // 设置标题
        Bundle arguments = getArguments();
        if (arguments != null) {
            // -1 marks an absent title id.
            int title = arguments.getInt("center_title_id", -1);
            View.OnClickListener titleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            };
            if (title != -1) {
                setupTitle(view, title, titleClickListener);
            } else {
                setupTitle(view, ResourceIds.getResourceId("string", "mumu_sdk_user_center_change_pw"), titleClickListener);
            }
        }
        setTitleBarMode(0);
        initHeader();
        initFooter();
        setTip(ResourceIds.getResourceId("string", "mumu_sdk_user_center_bind_account_tip"));

        final MuMuEditTextLayout editTextLayout1 = view.findViewById(ResourceIds
            .getResourceId("id", "mumu_sdk_edittext_layout_1"));
        newPswInput = editTextLayout1.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        // Pay-password modes use the pay-password style and hints and record a tracking event when
        // the page opens.
        if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
            editTextLayout1.setPayPasswordStyle();
            newPswInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_input_pay_pw"));
            StatisticsTracker.trackEvent("支付密码", "支付密码-通过身份验证");
        } else {
            editTextLayout1.setPasswordMode();
            newPswInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_input_pw"));

        }
        newPswInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final MuMuEditTextLayout editTextLayout2 = view.findViewById(ResourceIds
            .getResourceId("id", "mumu_sdk_edittext_layout_2"));
        confirmPswInput = editTextLayout2.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
            editTextLayout2.setPayPasswordStyle();
            confirmPswInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_input_pay_pw_again"));
        } else {
            editTextLayout2.setPasswordMode();
            confirmPswInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_input_pw_again"));
        }
        confirmPswInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton = view.findViewById(ResourceIds
            .getResourceId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


        // Only forget-password mode shows the back-to-sign-in option. That option reports a login
        // cancel and finishes the host activity; other modes get the default option.
        if (type.equals("type_forget_psw")) {
            TextView optionView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_option"));
            optionView.setText(ResourceIds.getResourceId("string", "mumu_sdk_back_to_sign_in_page"));
            optionView.setVisibility(View.VISIBLE);

            setupSignOption(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retLoginCancel(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_cancel")));
                    mAc.finish();
                }
            });
        } else {
            setupSignOption(view);
        }

        // Runs once so the button starts disabled while both fields are empty.
        updateButtonState();
    }

    /**
     * Consumes the back key and applies the same type-based navigation as the title's back action.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class supplies the layout. A null view is returned at once, without reading
        // arguments or building controls.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type", "");
            smsCode = bundle.getString("sms_code", "");
            oldPsw = bundle.getString("old_psw", "");
            mobile = bundle.getString("mobile", "");
            ticket = bundle.getString("ticket", "");
            // The arguments must be read before initViews, because initViews branches on type.
            fromTag = bundle.getString(BaseFragment.FROM_TAG, "");
        }
        initViews(view);
        return view;
    }
}
