/*
 * Runs an identity check for the current user, by SMS code or by login password, and then opens a
 * follow-up screen with the ticket the server returns. The static starters read the current user
 * from AccountManager and fill an arguments Bundle with keys such as "identify_type",
 * "identify_aim", "title_hint" and "next_fragment". They then show this fragment through the
 * BaseActivity found for the given Activity. onCreateView reads those keys, sets up the input
 * layout and sends a submit click to submitCaptcha or submitPassword. On success,
 * openModifyPassword builds the screen named by "next_fragment" and reuses the same arguments
 * Bundle for it, adding the ticket. The view fields and identifyAim are set in onCreateView and
 * read by the submit paths afterwards.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.activity.ActivityProxyRegistry;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

/**
 * Uses rootView, mAc, theme, back(), entry() and clear() inherited from its base class; rootView
 * must already exist when the setup methods run, which onCreateView ensures by calling super
 * first.
 */
public class IdentifyUserFragment extends BaseLoginFragment {

    /**
     * Set only in onCreateView, to the edit text inside mumu_sdk_edittext_layout_2. Both modes
     * hide layout_1 and use layout_2, so this is always the visible input.
     */
    private EditText inputEdit;
    /**
     * Stays disabled while inputEdit is empty and shows a loading state while a verify request is
     * running; only the error callbacks stop the loading.
     */
    private MuMuLoadingButton submitButton;

    /**
     * Copied from the "identify_aim" argument. It picks the SMS scene and is sent with the
     * password check. startSetPassword and PayResultFragment put no such key, so it stays null
     * there; both of those set identify_type 1, which takes the password path.
     */
    private String identifyAim;

    /**
     * Opens the check that comes before WeChat binding, with WechatLoginFragment as the next
     * screen. Nothing is shown when no BaseActivity is found for the activity or the current user
     * has no info.
     */
    static void startWechatBind(Activity activity) {
        BaseActivity baseActivity = ActivityProxyRegistry.getInstance().findByActivity(activity);
        if (baseActivity != null) {
            UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
            if (userInfo3 != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("theme", 2);
                bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_wechat_title"));
                bundle.putString("identify_aim", "weixin_bind");
                bundle.putString("title_hint", activity.getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_identify_bind_wechat_hint")));

                bundle.putString(BaseFragment.FROM_TAG, "AccountManageFragment");
                bundle.putString("next_fragment", WechatLoginFragment.class.getName());
                bundle.putInt("from", 2);

                // A bound mobile gives SMS mode (0), and a password alone gives password mode (1).
                // With neither, the key is absent and Bundle.getInt returns 0, so SMS mode is
                // used.
                if (userInfo3.isBindMobile()) {
                    bundle.putInt("identify_type", 0);
                } else if (userInfo3.isSetPsw()) {
                    bundle.putInt("identify_type", 1);
                }

                Fragment fragment = new IdentifyUserFragment();
                fragment.setArguments(bundle);
                baseActivity.showFragmentNamed(fragment, true, "IdentifyUserFragment", activity);
            }
        }
    }

    /**
     * Opens either the set-password screen or the modify-password screen, depending on whether the
     * user already has a password. A user with a mobile number goes straight to PasswordFragment;
     * any other user, including one with no info, gets this fragment in password mode first.
     */
    static void startSetPassword(Activity activity) {
        BaseActivity baseActivity = ActivityProxyRegistry.getInstance().findByActivity(activity);
        if (baseActivity != null) {
            UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());

            Bundle bundle = new Bundle();

            // "title" set here is read by onCreateView as titleId, so it replaces the default
            // title.
            if (userInfo3 != null && userInfo3.isSetPsw()) {
                bundle.putInt("title", ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_password"));
                bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_password"));
                bundle.putBoolean("update_psw", true);
            } else {
                bundle.putInt("title", ResourceIds.getResourceId("string", "mumu_sdk_user_center_set_pw_title"));
                bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_set_pw_title"));
                bundle.putBoolean("update_psw", false);
            }

            // A null user info or an empty mobile string both take the else branch, where identity
            // is checked by password.
            if (userInfo3 != null && !TextUtils.isEmpty(userInfo3.getMobile())) {
                bundle.putInt("theme", 2);
                Fragment passwordFragment = new PasswordFragment();
                passwordFragment.setArguments(bundle);
                baseActivity.showFragmentNamed(passwordFragment, true, "SetPasswordWithSmsCodeFragment", activity);
            } else {
                bundle.putInt("theme", 2);
                bundle.putInt("identify_type", 1);
                bundle.putString("title_hint", activity.getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_identify_update_psw_hint")));
                bundle.putString(BaseFragment.FROM_TAG, "AccountManageFragment");
                bundle.putString("next_fragment", PasswordChangeFragment.class.getName());
                bundle.putString("type", "type_update_psw_by_psw");
                // Replaces the center_title_id put above with the modify-password title for this
                // route, whether or not a password exists.
                bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_password"));
                Fragment identifyFragment = new IdentifyUserFragment();
                identifyFragment.setArguments(bundle);
                baseActivity.showFragmentNamed(identifyFragment, true, "IdentifyUserFragment", activity);
            }
        }
    }

    /**
     * Leads to changing or setting the pay password. When a pay password exists and upgradePswNow
     * is false, ModifyPayPasswordFragment opens directly with no identity check. Otherwise a user
     * with a mobile or a password gets this fragment, and a user with only WeChat bound gets
     * WechatLoginFragment with from=3. A user with none of the three gets no screen.
     */
    public static void startPayPasswordVerify(Activity activity, String tag, boolean upgradePswNow) {
        BaseActivity baseActivity = ActivityProxyRegistry.getInstance().findByActivity(activity);
        if (baseActivity != null) {
            UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
            if (userInfo3 != null) {
                Bundle bundle = new Bundle();
                bundle.putString(BaseFragment.FROM_TAG, tag);
                // The null check lets a missing tag fall through to theme 2; only the goods-info
                // tag gets theme 3.
                if (tag != null && tag.equals("fragment_tag_goods_info")) {
                    bundle.putInt("theme", 3);
                } else {
                    bundle.putInt("theme", 2);
                }

                if (userInfo3.isSetPayPsw()) {
                    bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_pay_password"));
                } else {
                    bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content"));
                }

                if (!upgradePswNow && userInfo3.isSetPayPsw()) {
                    bundle.putString("type", "type_update_pay_psw");
                    Fragment fragment = new ModifyPayPasswordFragment();
                    fragment.setArguments(bundle);
                    baseActivity.showFragmentNamed(fragment, true, "IdentifyPayPswFragment", activity);
                } else {
                    if (userInfo3.isBindMobile() || userInfo3.isSetPsw()) {
                        String hintString = activity.getString(ResourceIds.getResourceId("string", "mumu_sdk_identify_yourself"));
                        String identify = "";
                        // identify stays "" when the mobile is null. An empty mobile string also
                        // leaves it empty, so both cases choose password mode below.
                        if (userInfo3.getMobile() != null) {
                            identify = userInfo3.getMobile();
                            hintString = hintString + "，" + identify;
                        }

                        // Example: a user with a password but a null mobile gets the
                        // update-password hint and identify_type 1. A user with a mobile gets the
                        // "identify yourself" hint followed by the number, and SMS mode.
                        if (TextUtils.isEmpty(identify)) {
                            bundle.putString("title_hint", activity.getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_identify_update_psw_hint")));
                            bundle.putInt("identify_type", 1);
                        } else {
                            bundle.putString("title_hint", hintString);
                            bundle.putInt("identify_type", 0);
                        }

                        bundle.putString("type", "type_update_pay_psw");
                        if (userInfo3.isSetPayPsw()) {
                            bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_pay_password"));
                        } else {
                            bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content"));
                        }
                        bundle.putString("identify_aim", "pay_psw_change");
                        bundle.putString("next_fragment", PasswordChangeFragment.class.getName());
                        Fragment fragment = new IdentifyUserFragment();
                        fragment.setArguments(bundle);
                        baseActivity.showFragmentNamed(fragment, true, "IdentifyUserFragment", activity);
                    } else if (userInfo3.isBindWechat()) {
                        Fragment activityFragment = new WechatLoginFragment();
                        bundle.putString(BaseFragment.FROM_TAG, tag);
                        bundle.putInt("from", 3);
                        bundle.putString("verify_type", "pay_psw_change");
                        activityFragment.setArguments(bundle);
                        baseActivity.showFragmentNamed(activityFragment, true, "WechatQrcodeFragment", activity);
                    }
                }
            }
        }

    }

    /**
     * Opens the check before binding or changing a phone, with BindPhoneFragment next. The Bundle
     * is built before the BaseActivity lookup, and nothing is shown if that lookup returns null.
     * With no user info or no mobile, phone stays "" and the screen uses password mode with the
     * bind-phone title.
     */
    static void startBindPhone(Activity activity) {
        UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        String phone = "";
        if (userInfo3 != null && userInfo3.getMobile() != null) {
            phone = userInfo3.getMobile();
        }

        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(phone)) {
            bundle.putInt("identify_type", 1);
            bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_bind_phone"));
            bundle.putString("title_hint", activity.getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_identify_bind_phone_hint")));
        } else {
            bundle.putInt("identify_type", 0);
            bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_go_to_change_phone"));
            bundle.putString("title_hint", activity.getString(ResourceIds.getResourceId("string", "mumu_sdk_identify_yourself")) + "，" + phone);
            // Only the change-phone case sets FROM_TAG; the bind case leaves it absent.
            bundle.putString(BaseFragment.FROM_TAG, "AccountMobileFragment");

        }
        // bind_type reaches BindPhoneFragment unchanged, because openModifyPassword passes this
        // same Bundle on; PayResultFragment uses 3 instead.
        bundle.putInt("bind_type", 2);
        bundle.putInt("theme", 2);
        bundle.putString("next_fragment", BindPhoneFragment.class.getName());
        // An empty aim matches neither named scene in setupCaptchaIdentify, so the SMS request
        // uses "mobi_change".
        bundle.putString("identify_aim", "");

        Fragment fragment = new IdentifyUserFragment();
        fragment.setArguments(bundle);
        BaseActivity baseActivity = ActivityProxyRegistry.getInstance().findByActivity(activity);
        if (baseActivity != null) {
            baseActivity.showFragmentNamed(fragment, true, "IdentifyUserFragment", activity);
        }
    }

    /**
     * Sets up SMS-code mode by hiding layout_1 and turning layout_2 into a captcha field with its
     * send button shown. The title hint set here includes the user's mobile when there is one, but
     * onCreateView calls setTitleHint again afterwards with the "title_hint" argument.
     */
    void setupCaptchaIdentify(Bundle bundle) {
        initHeader();
        MuMuEditTextLayout hiddenLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        hiddenLayout.setVisibility(View.GONE);

        String hintString = getString(ResourceIds.getResourceId("string", "mumu_sdk_identify_yourself"));
        UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        setTitleHint(userInfo3 != null && userInfo3.getMobile() != null ? hintString + "，" + userInfo3.getMobile() : hintString);

        MuMuEditTextLayout inputLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        EditText captchaEdit = inputLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        captchaEdit.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint"));
        inputLayout.setCaptchaMode();
        MuMuCaptchaButton captchaButton = inputLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
        captchaButton.setVisibility(View.VISIBLE);

        // The SMS code request type follows the purpose of the identification
        if (identifyAim.equals("pay_psw_change")) {
            captchaButton.setSmsScene("pay_psw_change");
        } else if (identifyAim.equals("weixin_bind")) {
            captchaButton.setSmsScene("weixin_bind");
        } else {
            // Reached for any other non-null aim, including the empty one from startBindPhone.
            captchaButton.setSmsScene("mobi_change");
        }
    }

    /**
     * Sets up password mode on layout_2 and hides layout_1. The default title is applied only when
     * the caller is AccountManageFragment, and onCreateView sets the title again afterwards either
     * way.
     */
    void setupPasswordIdentify(Bundle bundle) {
        String from = bundle.getString(BaseFragment.FROM_TAG, "");
        initHeader();
        if (from.equals("AccountManageFragment")) {
            setupDefaultTitle();
        }

        MuMuEditTextLayout captchaLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        captchaLayout.setVisibility(View.GONE);

        MuMuEditTextLayout passwordLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        EditText inputEdit = passwordLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        inputEdit.setHint(ResourceIds.getResourceId("string", "mumu_sdk_input_pswd_to_identify"));
        passwordLayout.setPasswordMode();
    }

    /**
     * The title's back button calls back(), so leaving this screen uses the base class's own back
     * handling.
     */
    private void setupTitle(int titleId) {
        setupTitle(rootView, titleId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void setupDefaultTitle() {
        setupTitle(ResourceIds.getResourceId("string", "mumu_sdk_identify_yourself"));
    }

    /**
     * Checks the SMS code. An empty input only shows a toast and returns. On success,
     * openModifyPassword gets a null password, so the next screen receives "old_psw" as null.
     */
    void submitCaptcha() {
        Editable inputEditable = inputEdit.getText();
        String captcha = "";
        if (inputEditable != null) {
            captcha = inputEditable.toString();
        }

        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_error_captcha_null"));
            return;
        }

        submitButton.startLoading();
        ApiClient.getInstance().verifyCaptcha(captcha, new ApiCallback<Ticket>(getActivity()) {
            @Override
            public void onSuccess(Ticket data) {
                openModifyPassword(null, data.ticket);
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(IdentifyUserFragment.this.getActivity(), message);
            }
        });
    }

    /**
     * Checks the login password together with identifyAim. An empty input only shows a toast and
     * returns.
     */
    void submitPassword() {
        Editable inputEditable = inputEdit.getText();
        String password = null;
        if (inputEditable != null) {
            password = inputEditable.toString();
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_error_password_null")));
            return;
        }

        submitButton.startLoading();
        // The final copy lets the callback pass the typed password on, where it becomes "old_psw"
        // for the next screen.
        final String oldPassword = password;
        ApiClient.getInstance().verifyPassword(password, identifyAim, new ApiCallback<Ticket>(mAc) {
            @Override
            public void onSuccess(Ticket data) {
                openModifyPassword(oldPassword, data.ticket);
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.show(IdentifyUserFragment.this.mAc, message);
            }
        });
    }

    /**
     * Builds and opens the screen named by the "next_fragment" argument. Nothing opens when there
     * are no arguments, no class name, or the class cannot be found or created; those failures are
     * only logged. A class other than PasswordChangeFragment is built by reflection and needs a
     * public no-argument constructor.
     */
    void openModifyPassword(String password, String ticket) {
        Fragment targetFragment = null;
        Bundle bundle = getArguments();
        String nextFragment = null;
        String targetFragmentName = null;
        if (bundle != null) {
            nextFragment = bundle.getString("next_fragment");
        }

        Class<?> nextFragmentClazz = null;
        if (!TextUtils.isEmpty(nextFragment)) {
            try {
                nextFragmentClazz = Class.forName(nextFragment);
            } catch (ClassNotFoundException e) {
                Logger.log(e);
            }

            if (nextFragmentClazz != null) {
                try {
                    // PasswordChangeFragment is created directly and given the ticket and the old
                    // password here. Every other screen gets them in the block below instead.
                    if (nextFragment.equals(PasswordChangeFragment.class.getName())) {
                        targetFragment = new PasswordChangeFragment();
                        bundle.putInt("theme", 2);
                        bundle.putString("ticket", ticket);
                        bundle.putString("old_psw", password);
                        // Replaces the theme 2 put just above with this fragment's own theme
                        // field.
                        bundle.putInt("theme", theme);
                        targetFragment.setArguments(bundle);
                        targetFragmentName = "ModifyPswFragment";
                    } else if (nextFragment.equals(ModifyPayPasswordFragment.class.getName())) {
                        // The ModifyPayPasswordFragment branch differs from the generic one below
                        // only in the name used for entry.
                        targetFragmentName = "IdentifyPayPswFragment";
                        targetFragment = (Fragment) nextFragmentClazz.newInstance();
                    } else {
                        targetFragment = (Fragment) nextFragmentClazz.newInstance();
                    }
                } catch (java.lang.InstantiationException e) {
                    Logger.log(e);
                } catch (IllegalAccessException e) {
                    Logger.log(e);
                } catch (ClassCastException e) {
                    Logger.log(e);
                }
            }
        }
        // Example: startWechatBind names WechatLoginFragment, which goes through the generic
        // newInstance branch. It receives the ticket and type "type_update_psw_by_psw" and is
        // entered with a null name, since only two branches set one.
        if (targetFragment != null) {
            // Screens other than the password change one get the old password and ticket here
            if (!(targetFragment instanceof PasswordChangeFragment)) {
                bundle.putString("old_pswd", password);
                bundle.putString("old_psw", password);
                bundle.putString("type", "type_update_psw_by_psw");
                bundle.putString("ticket", ticket);
                targetFragment.setArguments(bundle);
            }
            // These screens are pushed on top of this one, and BindPhoneFragment is pushed under
            // its own name. Any other class first clears the "IdentifyUserFragment" entry and is
            // then entered with a null name.
            if (targetFragment instanceof PasswordChangeFragment
                    || targetFragment instanceof ModifyPayPasswordFragment
                    || targetFragment instanceof WechatLoginFragment) {
                entry(targetFragment, true, targetFragmentName);
            } else if (targetFragment instanceof BindPhoneFragment) {
                entry(targetFragment, true, "BindPhoneFragment");
            } else {
                clear("IdentifyUserFragment");
                entry(targetFragment, true, targetFragmentName);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super.onCreateView runs first because the setup methods look up views through rootView.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, identifyType stays 0 and SMS mode is chosen, and titleId stays -1, so
        // the default title is used.
        int identifyType = 0;
        int titleId = -1;
        String hintString = "";
        if (bundle != null) {
            identifyAim = bundle.getString("identify_aim");
            identifyType = bundle.getInt("identify_type");
            // Only startSetPassword and PayResultFragment put "title"; the other routes use the
            // default title.
            titleId = bundle.getInt("title", -1);
            hintString = bundle.getString("title_hint", "");
        }

        if (identifyType != 1) {
            setupCaptchaIdentify(bundle);
        } else {
            setupPasswordIdentify(bundle);
        }

        // Runs after the mode setup, so it overrides any title that setupPasswordIdentify applied.
        if (titleId != -1) {
            setupTitle(titleId);
        } else {
            setupDefaultTitle();
        }

        // Applied last, so the "title_hint" argument wins over the hint built in
        // setupCaptchaIdentify; an absent key gives "".
        setTitleHint(hintString);

        MuMuEditTextLayout captchaLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        EditText captchaEdit = captchaLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        MuMuEditTextLayout passwordLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        // Both modes use the edit text in layout_2, so the text watcher and submit methods always
        // read the field the user can see.
        inputEdit = passwordLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        submitButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
        int verifyId = ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm");
        submitButton.setText(verifyId);
        submitButton.setEnabled(false);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables submit as soon as there is at least one character; the content itself is
                // checked only by the server.
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // The anonymous listener needs a final copy, because identifyType is changed after it is
        // declared.
        final int identifyTypeCopy = identifyType;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (identifyTypeCopy != 1) {
                    // Only the SMS path records a tracking event before submitting.
                    StatisticsTracker.trackEvent("手机号码", "手机号码-更改手机号码-验证码验证");
                    submitCaptcha();
                } else {
                    submitPassword();
                }
            }
        });

        StatisticsTracker.trackPage("手机号码认证");

        return v;
    }
}
