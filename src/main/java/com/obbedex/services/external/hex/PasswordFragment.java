/*
 * Drives a screen that sets or resets a password with an SMS code, in one of three modes taken
 * from the "forget" and "update_psw" arguments. onCreateView reads those arguments first, then
 * initViews builds the title, shows or hides the account field, wires every input to
 * updateSubmitEnabled and routes the confirm tap. In forget mode the typed account, code and
 * password go to forgetPsw through submitModifyPassword. Otherwise the code and password go to
 * updatePswBySms through submitSetPassword, which on success marks both stored user records as
 * having a password. Each request starts the button's loading state, and the error callbacks stop
 * it.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class PasswordFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls, so the same inflated tree is detached from its old parent
     * and reused instead of being inflated again.
     */
    protected View rootView;
    private EditText accountInput;
    private EditText captchaInput;
    private EditText passwordInput;
    private MuMuLoadingButton submitButton;
    /**
     * Read from the "forget" argument before initViews runs. It decides which inputs are shown,
     * how the submit button is enabled and which request is sent.
     */
    private boolean isForget = false;
    /**
     * Only affects the title text, and only when isForget is false.
     */
    private boolean isUpdatePsw = false;

    /**
     * Handles the non-forget path. No account is passed here; the server call gets only the SMS
     * code and the new password.
     */
    private void submitSetPassword(String code, String password) {
        submitButton.startLoading();
        ApiClient.getInstance().updatePswBySms(code, password, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onError(int code, String msg) {
                submitButton.stopLoading();
                ToastUtils.show(PasswordFragment.this.getActivity(), msg);
            }

            @Override
            public void onSuccess(BaseResponse data) {
                // The cached profile for the current user id is checked before it is changed, so
                // the toast can tell a first-time set apart from a change.
                UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                if (userInfo3 != null) {
                    // This has to be read before setSetPsw(true) below. Otherwise every success
                    // would show the "modified" message.
                    if (userInfo3.isSetPsw()) {
                        ToastUtils.show(PasswordFragment.this.getActivity(), PasswordFragment.this.getString(ResourceIds.getResourceId("string",
                                "mumu_sdk_user_center_pw_modify_success")));
                        // The analytics event is recorded only for a change, not for a first-time
                        // set.
                        StatisticsTracker.trackEvent("登录密码", "登录密码-完成登录密码修改");
                    } else {
                        ToastUtils.show(PasswordFragment.this.getActivity(), PasswordFragment.this.getString(ResourceIds.getResourceId("string",
                                "mumu_sdk_user_center_set_pw_success")));
                    }
                    userInfo3.setSetPsw(true);
                    AccountManager.getInstance().saveUserInfo(userInfo3);
                }
                // The current login record is updated separately from the profile above. If it has
                // no mobile, it takes a non-empty one from the profile, when one exists.
                UserInfo2 loginInfo = AccountManager.getInstance().getCurrentUser();
                if (loginInfo != null) {
                    loginInfo.setSetPsw(true);
                    String mobile = loginInfo.getMobile();
                    if ((mobile == null || mobile.isEmpty()) && userInfo3 != null) {
                        String mobile2 = userInfo3.getMobile();
                        if (mobile2 != null && !mobile2.isEmpty()) {
                            loginInfo.setMobile(mobile2);
                        }
                    }
                    AccountManager.getInstance().saveUser(loginInfo);
                }
                // Leaves the screen on success without calling stopLoading, because the button
                // goes away with the fragment.
                PasswordFragment.this.back();
            }
        });
    }

    /**
     * Checks the three fields in a fixed order and shows only the hint for the first empty one.
     * For example, a filled mobile with an empty code toasts the captcha hint and sends nothing.
     */
    private void submitModifyPassword(String mobile, String code, String password) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_phone"));
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint"));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_password_hint"));
        } else {
            submitButton.startLoading();
            ApiClient.getInstance().forgetPsw(mobile, code, password, new ApiCallback<BaseResponse>(getActivity()) {
                @Override
                public void onSuccess(BaseResponse data) {
                    // back() runs before the toast, which still uses this fragment's getString for
                    // the message.
                    PasswordFragment.this.back();
                    ToastUtils.show(PasswordFragment.this.getString(ResourceIds.getResourceId("string",
                            "mumu_sdk_user_center_pw_modify_success")));
                }

                @Override
                public void onError(int code, String msg) {
                    submitButton.stopLoading();
                    ToastUtils.show(PasswordFragment.this.getActivity(), msg);
                }
            });
        }
    }

    private void initViews() {
        TitleBarView titleBarView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));

        // Title choice: isForget wins over isUpdatePsw. forget=false with update_psw=true gives
        // the "modify password" title, and both false gives the "set password" title.
        int str = this.isForget
                ? ResourceIds.getResourceId("string", "mumu_sdk_forget_password")
                : this.isUpdatePsw
                ? ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_password")
                : ResourceIds.getResourceId("string", "mumu_sdk_user_center_set_pw_title");

        titleBarView.showBackNewTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordFragment.this.back();
            }
        }, getString(str));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing more happens when closeWithCheckPayStatus returns true. Otherwise a
                // forget-mode close also reports a login cancel before the host activity finishes.
                if (!PasswordFragment.this.closeWithCheckPayStatus()) {
                    if (PasswordFragment.this.isForget) {
                        PasswordFragment.this.retLoginCancel(PasswordFragment.this.getString(ResourceIds.getResourceId("string", "mumu_sdk_login_cancel")));
                    }
                    PasswordFragment.this.mAc.finish();
                }
            }
        });
        TextView tipTextView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_subtitle_hint"));
        // The subtitle hint appears only in forget mode.
        if (isForget) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(ResourceIds.getResourceId("string", "mumu_sdk_user_center_forget_password_hint"));
        } else {
            tipTextView.setVisibility(View.GONE);
        }

        // inputs re-request layout on focus change on some devices
        boolean needRelayout = ProcessChecker.isSpecialBuild();

        // The first input row is the account field. It is always looked up, so accountInput is
        // non-null in both modes, but it is shown and watched only in forget mode.
        MuMuEditTextLayout viewGroup = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        ViewUtils.adjustCaptchaLayout(viewGroup, getContext(), false);
        viewGroup.setAccountMode();
        accountInput = viewGroup.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        if (isForget) {
            viewGroup.setVisibility(View.VISIBLE);
            accountInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_account_hint"));
            if (needRelayout) {
                accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        PasswordFragment.this.accountInput.requestLayout();
                    }
                });
            }
            ViewUtils.addTextChangeCallback(accountInput, new ViewUtils.TextChangeCallback() {
                @Override
                public void onTextChanged() {
                    PasswordFragment.this.updateSubmitEnabled();
                }
            });
        } else {
            viewGroup.setVisibility(View.GONE);
        }

        MuMuEditTextLayout viewGroup2 = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        // Only the captcha row passes true to adjustCaptchaLayout; the account and password rows
        // pass false.
        ViewUtils.adjustCaptchaLayout(viewGroup2, getContext(), true);
        viewGroup2.setCaptchaMode();
        captchaInput = viewGroup2.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        captchaInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint"));
        if (needRelayout) {
            captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    PasswordFragment.this.captchaInput.requestLayout();
                }
            });
        }

        ViewUtils.addTextChangeCallback(captchaInput, new ViewUtils.TextChangeCallback() {
            @Override
            public void onTextChanged() {
                PasswordFragment.this.updateSubmitEnabled();
            }
        });

        MuMuCaptchaButton captchaButton = viewGroup2.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
        // In forget mode the SMS button is tied to the typed account so it can send the code
        // there. Otherwise it is only given the "psw_change" scene.
        if (isForget) {
            captchaButton.bindPhoneInput(accountInput, "psw_change");
        } else {
            captchaButton.setSmsScene("psw_change");
        }

        MuMuEditTextLayout viewGroup3 = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_3"));
        ViewUtils.adjustCaptchaLayout(viewGroup3, getContext(), false);
        viewGroup3.setPasswordMode();
        passwordInput = viewGroup3.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        passwordInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_new_hint"));
        if (needRelayout) {
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    PasswordFragment.this.passwordInput.requestLayout();
                }
            });
        }

        ViewUtils.addTextChangeCallback(passwordInput, new ViewUtils.TextChangeCallback() {
            @Override
            public void onTextChanged() {
                PasswordFragment.this.updateSubmitEnabled();
            }
        });
        // The confirm button is looked up after the text watchers are attached. The watchers only
        // read submitButton when text changes, and initViews finishes with updateSubmitEnabled
        // once it is set.
        submitButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = captchaInput.getText().toString();
                String password = passwordInput.getText().toString();
                // The mode is read at tap time; the mobile is read only in forget mode because the
                // hidden account field is not used otherwise.
                if (PasswordFragment.this.isForget) {
                    String mobile = accountInput.getText().toString();
                    PasswordFragment.this.submitModifyPassword(mobile, code, password);
                } else {
                    PasswordFragment.this.submitSetPassword(code, password);
                }
            }
        });

        TextView optionTextView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_option"));
        // The extra option link appears only in forget mode, and tapping it just goes back.
        if (isForget) {
            optionTextView.setVisibility(View.VISIBLE);
            optionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordFragment.this.back();
                }
            });
        } else
            optionTextView.setVisibility(View.GONE);

        // Sets the starting enabled state from whatever text the fields hold now, since the
        // watchers fire only on later edits.
        updateSubmitEnabled();
    }

    /**
     * Enables submit only when every required field has text. In forget mode that means account,
     * code and password; otherwise code and password. For example, not forget, code "1234" and an
     * empty password gives false.
     */
    private void updateSubmitEnabled() {
        boolean enable;
        boolean isEmpty;
        if (this.isForget) {
            // Despite its name, isEmpty is true when the account has text, or always when not in
            // forget mode, so it acts as "account requirement met".
            isEmpty = !TextUtils.isEmpty(this.accountInput.getText());
        } else {
            isEmpty = true;
        }
        if (isEmpty && !TextUtils.isEmpty(this.captchaInput.getText()) && !TextUtils.isEmpty(this.passwordInput.getText())) {
            enable = true;
        } else {
            enable = false;
        }
        this.submitButton.setEnabled(enable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(
                    ResourceIds.getResourceId("layout", "mumu_sdk_set_pswd_with_mobile_and_sms"), container, false);
        }else {
            // A reused view may still be attached to the previous container. Its transition is
            // ended and it is removed so it can be returned again without a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // The arguments are read on every call, before initViews. Without a bundle both flags keep
        // their current values, false by default.
        Bundle extras = getArguments();
        if(extras != null) {
            isForget = extras.getBoolean("forget");
            isUpdatePsw = extras.getBoolean("update_psw");
        }
        initViews();
        return rootView;
    }
}
