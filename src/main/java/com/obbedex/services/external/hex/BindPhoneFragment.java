package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.login.UserIdFragment;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

// 绑定手机
public class BindPhoneFragment extends BaseLoginFragment implements FragmentBackHandler {

    //解析自arguments
    int bindType;
    /**
     * Read from the "ticket" argument. Every bind and skip request sends it, and bindPhone stops
     * with an error toast when it is null.
     */
    String ticket;
    //输入窗口部分
    EditText phoneEditText, captchaEditText;
    //验证button
    MuMuLoadingButton submitButton;

    /**
     * Runs a WechatLoginTask with the session and the phone number, in place of opening the
     * user-id screen.
     */
    private void verifyWechatLogin(final UserSession session, final String phoneNumber) {
        WechatLoginTask wechatLoginTask = new WechatLoginTask(this, phoneNumber, session);
        wechatLoginTask.start();
    }

    /**
     * Called after a bind or skip succeeds. It verifies the WeChat login when bindType is 4,
     * isWechat is set, and the argument user id and the session uid are both non-zero but differ.
     * Otherwise it opens UserIdFragment.
     */
    void handleLoginResult(final UserSession envelope, boolean isWechat, final String phoneNumber) {

        // Stays 0 when there are no arguments, which rules out the WeChat branch below.
        int id = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            id = arguments.getInt("user_id");
        }
        final int userId = id;
        int loginId = envelope.uid;

        if (bindType == 4
                && isWechat
                && userId != 0
                && loginId != 0
                && userId != loginId) {
            Analytics.track("login_wechat_success");
            mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    verifyWechatLogin(envelope, phoneNumber);
                }
            });
            return;
        }
        UserIdFragment f = new UserIdFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_envelope", envelope);
        // The session uid wins. The argument user id is used only when the session carries 0.
        if (loginId != 0) {
            bundle.putInt("user_id", loginId);
        } else {
            bundle.putInt("user_id", userId);
        }
        bundle.putInt("bind_type", bindType);
        f.setArguments(bundle);
        entry(f, true, "UserIdFragment");

    }

    /**
     * Account-side binding. It calls changeMobile when the cached user info says a phone is
     * already bound, and bindMobile otherwise.
     */
    private void bindPhone(String phoneNumber, String captcha) {
        if (ticket == null) {
            ToastUtils.show(ResourceIds.getResourceId("string","mumu_sdk_upgrade_err_unknow_error"));
            return;
        }
        submitButton.startLoading();

        UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        ApiCallback<BaseResponse> callback;
        boolean isEditMode = false;
        if (userInfo != null) {
            isEditMode = userInfo.isBindMobile();
        }

        final boolean isChangePhone = isEditMode;
        final String phone = phoneNumber;

        callback = new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onError(int resultCode, String message) {
                submitButton.stopLoading();
                ToastUtils.show(BindPhoneFragment.this.getActivity(), message);
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // After the server accepts the number, user info is refreshed and the local login
                // record is updated before the screen closes.
                ApiClient.getInstance().fetchUserInfo(1, new ApiCallback<UserInfoResponse>(BindPhoneFragment.this.getActivity()) {
                    @Override
                    public void onSuccess(UserInfoResponse rsp) {
                        AccountManager.getInstance().saveUserInfo(UserInfo3.convert(rsp));
                        UserInfo2 login = AccountManager.getCurrentUser();
                        if (login != null) {
                            login.setUsername(rsp.getNickName());
                            // Stores the number the user typed, not a number taken from the
                            // response.
                            login.setMobile(phone);
                            login.setBindMobile(rsp.isBindMobile());
                            AccountManager.getInstance().saveUser(login);
                        }
                        ToastUtils.show(ResourceIds.getResourceId("string","mumu_sdk_login_bind_success"));
                        finishBinding();
                        return;
                    }

                    // A failed refresh leaves the screen open and shows no message.
                    @Override
                    public void onError(int resultCode, String message) {
                        return;
                    }
                });
                // These events fire as soon as the bind call succeeds, without waiting for the
                // refresh.
                if (isChangePhone) {
                    StatisticsTracker.trackEvent("手机号码", "手机号码-更改手机号码-成功");
                } else {
                    StatisticsTracker.trackEvent("手机号码", "手机号码-绑定手机号码-成功");
                }
            }
        };
        if (isEditMode) {
            ApiClient.getInstance().changeMobile(phoneNumber, captcha, ticket, callback);
        } else {
            ApiClient.getInstance().bindMobile(phoneNumber, captcha, ticket, callback);
        }
    }

    /**
     * The two flags pick the toast. Neither set asks the user to set a password after binding.
     * Phone with password shows the withhold tip, and phone without password shows the
     * phone-and-password tip. Password alone shows bind success.
     */
    void showBindTips(final boolean hasPhone, final boolean hasPwd) {
        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasPhone && !hasPwd) {
                    ToastUtils.show(ResourceIds.getResourceId("string","mumu_sdk_login_bind_psw_tips_after_bind_phone"));
                } else if (hasPhone) {
                    if (hasPwd) {
                        ToastUtils.show(ResourceIds.getResourceId("string","mumu_sdk_login_bind_withhold_tips"));
                    } else {
                        ToastUtils.show(ResourceIds.getResourceId("string","mumu_sdk_login_bind_phone_and_psw_tips"));
                    }
                } else {
                    ToastUtils.show(ResourceIds.getResourceId("string","mumu_sdk_login_bind_success"));
                }
            }
        });
    }

    //绑定手机
    private void bindWithCaptcha(final String phoneNumber, String captcha) {
        ApiClient.getInstance().loginBindMobile(ticket, phoneNumber, captcha, new BindPhoneCallback(this, getActivity(), phoneNumber));
    }

    /**
     * Shows a toast when the phone field is empty, and getCaptchaText shows one for an empty code.
     * Types 1 and 4 use the ticket-based login bind; all other types use the account bind or
     * change.
     */
    private void submit() {
        String phone = null;
        Editable editable = phoneEditText.getText();
        if (editable != null) {
            phone = editable.toString();
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(ResourceIds.getResourceId("string","mumu_sdk_user_center_input_phone"));
            return;
        }
        // When this is empty, getCaptchaText has already shown its toast.
        String captcha = getCaptchaText();
        if (TextUtils.isEmpty(captcha)) {
            return;
        }

        if (bindType == 1 || bindType == 4) {
            bindWithCaptcha(phone, captcha);
        } else {
            bindPhone(phone, captcha);
        }
        return;
    }

    private String getCaptchaText() {
        String captcha = null;
        Editable text = captchaEditText.getText();
        if (text != null) {
            captcha = text.toString();
        }

        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(ResourceIds.getResourceId("string","mumu_sdk_login_error_captcha_null"));
        }
        return captcha;
    }

    /**
     * Unwinds the back stack by entry point. Login types 1 and 4 clear the quick sign-up screen
     * and pop to sign-in. Type 2 pops to account management, and type 3 clears identity checking.
     * Any other type clears this screen.
     */
    private void finishBinding() {

        switch (bindType) {
            case 1:
            case 4://微信
                clear("SignUpQuicklyFragment");
                pop("SignInUpFragment");
                break;
            case 2:
                pop("AccountManageFragment");
                break;
            case 3:
                clear("IdentifyUserFragment");
                break;
            default:
                clear("BindPhoneFragment");
                break;
        }
    }

    /**
     * Submit stays disabled until both fields have text. Both text watchers call this, and so does
     * the end of onCreateView.
     */
    private void updateSubmitState() {
        submitButton.setEnabled(!TextUtils.isEmpty(phoneEditText.getText())
                && !TextUtils.isEmpty(captchaEditText.getText()));
    }

    //不绑定手机直接登录
    private void bindWithoutPassword() {
        // Skips binding and logs in with the ticket alone.
        ApiClient.getInstance()
                .loginSkipBindMobile(ticket, new ApiCallback<UserSession>(getActivity()) {
                    @Override
                    protected String handleVerify(UserSession envelope) {
                        return LoginEvents.verify(BindPhoneFragment.this.getActivity(), envelope.nickName, envelope);
                    }

                    @Override
                    @WorkerThread
                    public void onFinish(final UserSession envelope) {
                        final int code = envelope.getCode();
                        // Codes 0, 2001 and 3001 are treated as a login and handled on the UI
                        // thread. Any other code gets the default handling.
                        if (code != 0
                                && code != 2001
                                && code != 3001) {
                            super.onFinish(envelope);
                            return;
                        }
                        //转到主线程更新UI
                        ApiClient.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleLoginResult(envelope, false, null);
                                showBindTips(true, envelope.setPsw);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(UserSession userSession) {
                        // Saves the login result, with an empty account name, and the web URLs
                        // before moving on.
                        LoginFragment.saveLoginSession(mAc, "", userSession);
                        SdkPreferences.saveWebUrls(userSession);
                        handleLoginResult(userSession, false, null);
                        showBindTips(true, userSession.setPsw);
                    }

                    @Override
                    public void onError(int resultCode, String message) {
                        submitButton.stopLoading();
                        ToastUtils.show(BindPhoneFragment.this.getActivity(), message);
                    }

                });
    }

    /**
     * A type-2 screen opened from AccountMobileFragment returns there. Every other case unwinds
     * through finishBinding.
     */
    public void goBack() {
        if (bindType == 2) {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                String tag = arguments.getString(FROM_TAG, "");
                if (tag.equals("AccountMobileFragment")) {
                    pop("AccountMobileFragment");
                    return;
                }
            }
        }
        finishBinding();
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        // Always consumes the back press.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        // bindType values: 1 and 4 are login flows (4 is WeChat), 2 is account phone binding, and
        // 3 is account safety. It defaults to 2 without arguments. With arguments, a missing
        // "bind_type" reads as 0 and falls to the default paths.
        this.bindType = 2; //表示手机绑定的类型
        Bundle bundle = getArguments();
        if (bundle != null){
            this.bindType = bundle.getInt("bind_type");  //从arguments中获取绑定类型
            this.ticket = bundle.getString("ticket");
        }
        setTitleBarMode(2);
        initHeader();
        TitleBarView titleBarView = (TitleBarView) contentView
                .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));

        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means the pay-status check has taken over closing.
                if (closeWithCheckPayStatus()) {
                    return;
                }
                // Login flows report a cancelled login before the activity finishes.
                switch (bindType) {
                    case 1:
                    case 4:
                        retLoginCancel(getString(ResourceIds.getResourceId("string","mumu_sdk_login_cancel")));
                        break;
                }
                mAc.finish();
            }
        });
        titleBarView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Stays -1 for type 3, which sets no bottom hint.
        int pTipId = -1;
        int tipId = ResourceIds.getResourceId("string","mumu_sdk_user_center_input_bind_phone");
        switch (bindType) {
            case 2:
                UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                if (userInfo != null && userInfo.isBindMobile()) {
                    //修改手机号码
                    tipId = ResourceIds.getResourceId("string","mumu_sdk_user_center_change_bind_phone");
                    pTipId = ResourceIds
                            .getResourceId("string","mumu_sdk_user_center_after_identify_change_phone_hint");
                } else {
                    //绑定手机号码
                    tipId = ResourceIds.getResourceId("string","mumu_sdk_user_center_input_bind_phone");
                    pTipId = ResourceIds
                            .getResourceId("string","mumu_sdk_user_center_after_identify_bind_phone_hint");
                }
                break;
            case 3:
                //帐号安全绑定手机号码
                tipId = ResourceIds.getResourceId("string","mumu_sdk_user_center_bind_mobile_for_account_safety");
                break;
            default:
                //绑定手机号码
                pTipId = ResourceIds.getResourceId("string","mumu_sdk_user_center_input_bind_phone_hint");
                break;
        }
        //back button
        View backLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_layout_back"));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        //set title
        setupTitle(view, tipId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        //设置底下提示文字
        setTip(pTipId);

        final MuMuEditTextLayout phoneEditTextLayout = (MuMuEditTextLayout) contentView
                .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        phoneEditText = phoneEditTextLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        phoneEditText.setHint(ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_phone"));
        phoneEditTextLayout.setPhoneMode();
        phoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

        });
        // On builds flagged by ProcessChecker, each focus change on either input forces a
        // relayout.
        boolean abnormalBuild = ProcessChecker.isSpecialBuild();
        if (abnormalBuild) {
            phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    phoneEditText.requestLayout();
                }
            });
        }

        final MuMuEditTextLayout captchaEditTextLayout = (MuMuEditTextLayout) contentView
                .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        captchaEditText = captchaEditTextLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        captchaEditText.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint"));
        captchaEditTextLayout.setCaptchaMode();
        captchaEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });
        if (abnormalBuild) {
            captchaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    captchaEditText.requestLayout();
                }
            });
        }

        MuMuCaptchaButton sendButton = captchaEditTextLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
        // The SMS button reads the number from the phone field. It always uses the "mobi_change"
        // scene, whatever the bind type.
        sendButton.bindPhoneInput(phoneEditText, "mobi_change");

        submitButton = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
        //设置文字
        submitButton.setText(ResourceIds.getResourceId("string","mumu_sdk_user_center_bind"));
        // Only the account flow (type 2) hides the skip option.
        final boolean enableSignUpButton = bindType == 2;

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        final TextView signOption = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_option"));
        signOption.setText(ResourceIds.getResourceId("string","mumu_sdk_login_bind_withhold"));
        if (enableSignUpButton) {
            signOption.setVisibility(View.GONE);
        } else {
            signOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For type 4, the skip option asks for confirmation first. This works only
                    // when the host is a FragmentActivity; otherwise the tap does nothing. Type 1
                    // skips at once, and type 3 just closes.
                    if (bindType == 4) {
                        //微信登录警告
                        if (mAc instanceof FragmentActivity) {
                            DialogHelper.showConfirmDialog((FragmentActivity) mAc, ResourceIds.getResourceId("string","mumu_sdk_wechat_skip_bind_mobile_warn"),
                                    new DialogHelper.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            bindWithoutPassword();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                    } else if (bindType == 1) {
                        bindWithoutPassword();
                    } else if (bindType == 3) {
                        close();
                    }
                }
            });
        }
        updateSubmitState();
        // Tracked every time the view is created.
        StatisticsTracker.trackEvent("手机号码", "手机号码-完成身份认证");
        return view;
    }

}
