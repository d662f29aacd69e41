/*
 * Builds a login screen with two tabs, SMS code and account/password, plus entry points to WeChat
 * login, quick sign-up, password reset and a shared-account page. onCreateView inflates and wires
 * the views once, then reuses them. It picks the starting tab from the fragment arguments, the
 * current saved user or a shared account. Checking a radio button runs switchLoginMode, which
 * moves the account field's text, hints and helper views between the two modes. The login button
 * checks the inputs and the protocol box, starts loading and calls LoginEvents.prepareLogin, whose
 * ready callback sends the password or SMS request through ApiClient; every failure goes through
 * showErrorToast, which also ends loading.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.H5LaunchDelegate;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.AnalyticsTracker;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.external.hex.DispatcherHolder;
import com.obbedex.services.external.hex.LoginBaseFragment;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.PaTokenInvalidEvent;
import com.obbedex.services.external.hex.PaySdk;
import com.obbedex.services.external.hex.PasswordFragment;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.ShareLoginFragment;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.StatisticsTracker;
import com.obbedex.services.external.hex.Subscribe;
import com.obbedex.services.external.hex.TabIndicatorUtils;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolCheckBoxView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.WebViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页，包含手机验证码登录及用户名密码登录
 */

public class LoginFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Inflated once and kept across view recreation; onCreateView only wires views when this is
     * still null, and otherwise detaches it from its old parent and returns it again.
     */
    protected View rootView;

    /**
     * Tab buttons in the subtitle RadioGroup; their ids are compared against checkedId in
     * switchLoginMode and in the login button's click handler.
     */
    private RadioButton phoneRadioButton;
    private RadioButton passwordRadioButton;

    private TextView wechatView;
    /**
     * Remembers the phone-tab text of the shared account field while the password tab is shown;
     * showPasswordMode writes it and showCaptchaMode restores it.
     */
    private String savedMobile;
    private MuMuEditTextLayout accountLayout;
    private MuMuEditTextLayout captchaLayout;
    /**
     * One field serves both tabs: it holds a mobile number in phone mode and a mobile or ID in
     * password mode, and its content is swapped through savedMobile and savedAccount.
     */
    private EditText accountInput;
    /**
     * SMS button inside captchaLayout; it is bound to accountInput so it sends the code to
     * whatever number is typed there.
     */
    private MuMuCaptchaButton captchaButton;

    /**
     * Holds the SMS code in phone mode and the password in password mode; both mode switches clear
     * it.
     */
    private EditText passwordInput;
    private TextView signOptionView;
    private View dividerView;
    private TextView forgetPasswordView;

    private TextView shareLoginView;

    /**
     * Read from the "default_account" argument, default true; when no preferred mobile or ID is
     * passed, it lets the current saved user choose the account and the starting tab.
     */
    private boolean useLastAccount = true;

    private ProtocolCheckBoxView protocolView;
    private MuMuLoadingButton loginButton;
    /**
     * Remembers the password-tab text of the account field while the phone tab is shown; it may be
     * seeded from prefer_id, the current user's uid or sharedAccount.
     */
    private String savedAccount;

    /**
     * One-shot flags: the first time a tab is shown with nothing remembered for it, its field is
     * filled from the arguments; after that it is set to empty instead.
     */
    private boolean autoFillMobile = true;
    private boolean autoFillId = true;

    /**
     * From "extra_shared_page_account"; when not empty it overrides every other source and forces
     * the password tab.
     */
    private String sharedAccount;
    /**
     * From the "from" argument, default 0; a value of 2 makes back and the share-login link pop
     * this fragment instead of cancelling login or opening a new share page.
     */
    private int fromType;
    /**
     * Elapsed-realtime timestamp set on every onCreateView; the three debounced click callbacks
     * return it from getIntervalMillis.
     */
    private long createTime;

    /**
     * Copies the server session into a new UserInfo2, stores it as both a saved user and the
     * current user, and passes the game uid and matrix token to the pay SDK and the uid to
     * analytics. The mobile argument is stored as given; the password flow passes "". The result
     * is returned so the caller can convert it for BaseActivity.
     */
    public static UserInfo2 saveLoginSession(final Activity activity, final String mobile,
                                             final UserSession loginSession) {
        final UserInfo2 userInfo2 = new UserInfo2();
        userInfo2.setGameToken(loginSession.gameToken);
        userInfo2.setGameUid(loginSession.gameUid);
        userInfo2.setToken(loginSession.userToken);
        userInfo2.setPlatformToken(loginSession.platformToken);
        userInfo2.setUsername(loginSession.nickName);
        userInfo2.setUid(loginSession.uid);
        userInfo2.setMobile(mobile);
        userInfo2.setRegister(loginSession.register);
        userInfo2.setBindMobile(loginSession.bindMobile);
        userInfo2.setSetPsw(loginSession.setPsw);
        userInfo2.setBindWechat(loginSession.isBindWechat);
        // These three flags are set to true on every call. isLastSignInWithPassword is what
        // onCreateView later reads to open the password tab with this uid.
        userInfo2.setPriorLogin(true);
        userInfo2.setLogin(true);
        userInfo2.setLastSignInWithPassword(true);
        userInfo2.matrixToken = loginSession.matrixToken;
        // The user is saved before being made current, and both happen before the pay SDK and
        // analytics are updated, so those see a user already stored.
        AccountManager.getInstance().saveUser(userInfo2);
        AccountManager.getInstance().setCurrentUser(userInfo2);
        PaySdk.getInstance().setUserInfo(activity, loginSession.gameUid, loginSession.matrixToken);
        AnalyticsTracker.getInstance().setUserId(String.valueOf(loginSession.uid));
        return userInfo2;
    }

    /**
     * Shows a toast only for a session flagged register that has no password set; a null session
     * or an existing account returns at once.
     */
    private void showWithholdPswTips(final UserSession loginSession) {
        if (loginSession == null || !loginSession.register) {
            return;
        }

        if (!loginSession.setPsw) {
            // Posted through mAc.runOnUiThread so the toast is shown on the UI thread whichever
            // thread delivers the API callback.
            mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int resId = ResourceIds.getResourceId("string", "mumu_sdk_login_bind_withhold_psw_tips");
                    ToastUtils.show(resId);
                }
            });
        }
    }

    /**
     * Called with the link text reported by the protocol view; it logs the URL and opens it in the
     * SDK's H5 page using the hosting activity.
     */
    private void openProtocol(final String url) {
        Logger.log(url);
        H5LaunchDelegate.launchUrl((Context) getActivity(), url);
    }

    /**
     * Runs from the RadioGroup listener, including when onCreateView checks the first tab. It
     * clears the indicator on every tab that is not checked, then for the checked one sets the
     * mode, selects its indicator and logs LoginPageView with page_type 1 for phone or 2 for
     * password. An id matching neither tab only clears both indicators and leaves padding
     * unchanged.
     */
    private void switchLoginMode(final int checkedId) {
        if (checkedId != phoneRadioButton.getId()) {
            TabIndicatorUtils.unselect(phoneRadioButton);
        }
        if (checkedId != passwordRadioButton.getId()) {
            TabIndicatorUtils.unselect(passwordRadioButton);
        }
        // Starts from the current value so an unmatched id keeps the padding; phone mode reserves
        // room for the captcha button and password mode uses the mumu_sdk_dp_50 dimension.
        int paddingEnd = passwordInput.getPaddingRight();
        if (checkedId == phoneRadioButton.getId()) {
            paddingEnd = (int) getResources()
                    .getDimension(ResourceIds.getResourceId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
            showCaptchaMode();
            TabIndicatorUtils.select(phoneRadioButton);
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("page_type", 1);
                AnalyticsTracker.getInstance().track("LoginPageView", jsonObject);
            } catch (JSONException e) {
                Logger.logError(e);
            }
        } else if (checkedId == passwordRadioButton.getId()) {
            paddingEnd = (int) getResources()
                    .getDimension(ResourceIds.getResourceId("dimen", "mumu_sdk_dp_50"));
            showPasswordMode();
            TabIndicatorUtils.select(passwordRadioButton);
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("page_type", 2);
                AnalyticsTracker.getInstance().track("LoginPageView", jsonObject);
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }
        // setPadding is called only when the end padding actually changes; top, left and bottom
        // keep the values set in onCreateView.
        if (paddingEnd != passwordInput.getPaddingRight()) {
            passwordInput.setPadding(passwordInput.getPaddingLeft(),
                    passwordInput.getPaddingTop(), paddingEnd, passwordInput.getPaddingBottom());
        }
    }

    /**
     * Every login failure path ends here, so the loading button is always stopped along with the
     * error message.
     */
    private void showErrorToast(String message) {
        ToastUtils.show(message);
        loginButton.stopLoading();
    }

    /**
     * Returns false when the protocol view is absent, which blocks every login and navigation path
     * that checks it.
     */
    private boolean isProtocolChecked() {
        if (protocolView != null) {
            return protocolView.isChecked();
        }
        return false;
    }

    /**
     * Opens PasswordFragment in its "forget" setup with the change-bind-phone title, pushed under
     * the tag "SetPasswordWithSmsCodeFragment"; nothing happens if getBaseActivityApi returns
     * null.
     */
    private void openChangeBindPhone() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("forget", true);
        bundle.putInt("identify_type", 0);
        bundle.putInt("theme", 2);
        int resourceId = ResourceIds.getResourceId("string", "mumu_sdk_user_center_change_bind_phone");
        bundle.putInt("title", resourceId);
        Fragment confirmFragment = new PasswordFragment();
        confirmFragment.setArguments(bundle);
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.showFragmentNamed(confirmFragment, true, "SetPasswordWithSmsCodeFragment",
                    mAc);
        }
    }

    /**
     * Runs on every text change in either field and once at the end of onCreateView; the button is
     * enabled only when both fields hold at least one character.
     */
    private void updateLoginButton() {
        final CharSequence account = accountInput.getText();
        final CharSequence password = passwordInput.getText();
        loginButton.setEnabled(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password));
    }

    /**
     * Pushes ShareLoginFragment with LoginBaseFragment.FROM_KEY set to 1; reached from the
     * share-login link only when fromType is not 2.
     */
    private void openShareLogin() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginBaseFragment.FROM_KEY, 1);
        Fragment fragment = new ShareLoginFragment();
        fragment.setArguments(bundle);
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.showFragmentNamed(fragment, true,
                    "ShareLoginFragment", mAc);
        }
    }

    private void onWechatLoginClick() {
        // The click is tracked before the protocol check, so a blocked attempt is still counted.
        Analytics.track("login_wechat_click");
        if (!isProtocolChecked()) {
            final int id = ResourceIds
                    .getResourceId("string", "mumu_sdk_login_protocol_toast");
            ToastUtils.show(getString(id));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        Fragment fragment = new WechatLoginFragment();
        fragment.setArguments(bundle);
        // The password is cleared before leaving this screen, as the other navigation handlers
        // also do.
        passwordInput.setText("");
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.showFragmentNamed(fragment, true,
                    "WechatQrcodeFragment", mAc);
        }
    }

    /**
     * Checks the inputs in order (account, then password, then protocol), and each failure shows a
     * toast and returns before loading starts. After that it shows loading, waits for
     * LoginEvents.prepareLogin to report ready, and sends the password request. Every error path
     * ends in showErrorToast.
     */
    private void loginWithPassword() {
        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            final int id = ResourceIds.getResourceId("string", "mumu_sdk_login_error_account_null");
            ToastUtils.show(getString(id));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            final int id = ResourceIds.getResourceId("string", "mumu_sdk_login_error_password_null");
            ToastUtils.show(getString(id));
            return;
        }

        if (!isProtocolChecked()) {
            final int id = ResourceIds
                    .getResourceId("string", "mumu_sdk_login_protocol_toast");
            ToastUtils.show(getString(id));
            return;
        }
        loginButton.startLoading();
        // Only the password length is passed to the statistics call, not the password itself.
        StatisticsTracker.trackLogin("密码登录", password.length());
        LoginEvents.prepareLogin(getActivity(), new LoginEvents.LoginCallback() {
            @Override
            public void onReady(String imei) {
                // prepareLogin reports back later, so the fragment may have been detached
                // meanwhile; with no activity no request is sent.
                if (getActivity() != null) {
                    ApiClient.getInstance().passwordLogin(account, password, new ApiCallback<UserSession>(getActivity()) {

                        @Override
                        public String handleVerify(UserSession loginSession) {
                            final String verifyUrl = ApiClient.getInstance()
                                    .buildVerifyUrl(loginSession.getUrl(), loginSession.ticket);
                            // For a non-cancelable verification that already carries a user token,
                            // the session is saved before the verify page opens. The page's return
                            // value is handed back to ApiCallback.
                            if (!loginSession.cancelable && !TextUtils.isEmpty(loginSession.userToken)) {
                                saveLoginSession(LoginFragment.this.getActivity(), "", loginSession);
                            }
                            return WebViewHelper.openVerifyPage(LoginFragment.this.getActivity(), verifyUrl, loginSession.cancelable);
                        }

                        @Override
                        public void onSuccess(UserSession loginSession) {
                            SdkPreferences.saveWebUrls(loginSession);
                            // The mobile is stored as "" here because the account field may hold
                            // either a mobile or an ID.
                            UserInfo2 userInfo2 = saveLoginSession(LoginFragment.this.getActivity(), "", loginSession);
                            Analytics.trackForGame(loginSession.gameUid, "login_success_pwd");
                            BaseActivity baseActivity = LoginFragment.this.getBaseActivityApi();
                            if (baseActivity != null) {
                                baseActivity.notifyLoginSuccess(userInfo2.convert(101), LoginFragment.this.mAc);
                            }
                        }

                        @Override
                        public void onError(int resCode, String msg) {
                            showErrorToast(msg);
                        }

                    });
                }
            }

            @Override
            public void onFailed(int resCode, String msg) {
                showErrorToast(msg);
            }

        });
    }

    /**
     * Switching to the password tab: whatever the account field held is kept as savedMobile first.
     * Then the field is filled from savedAccount, or on the first use only from a non-zero
     * prefer_id (42 becomes "42"), or left empty. Hints, layout modes and the divider and
     * forgot-password link are then set for password entry.
     */
    private void showPasswordMode() {
        Editable text = accountInput.getText();
        if (text != null) {
            // Empty text also overwrites savedMobile. When that happens during initial setup, the
            // prefer_mobile value is recovered later by the one-shot branch in showCaptchaMode,
            // which reads the arguments again.
            savedMobile = text.toString();
        }
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        } else if (autoFillId) {
            autoFillId = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                final int id = bundle.getInt("prefer_id");
                if (id != 0) {
                    accountInput.setText(id + "");
                } else {
                    accountInput.setText("");
                }
            } else {
                accountInput.setText("");
            }
        } else {
            accountInput.setText("");
        }
        final int hintId = ResourceIds.getResourceId("string", "mumu_sdk_input_mobile_or_id");
        accountInput.setHint(hintId);
        passwordInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_password_hint"));

        // The previous mode's input, such as a typed SMS code, is dropped so it is never sent as a
        // password.
        passwordInput.setText("");
        accountLayout.setAccountMode();
        captchaLayout.setPasswordMode();
        captchaButton.setVisibility(View.GONE);
        dividerView.setVisibility(View.VISIBLE);
        forgetPasswordView.setVisibility(View.VISIBLE);
    }

    /**
     * Same order of checks as loginWithPassword, with the captcha in place of the password. The
     * request itself is handled by SmsLoginListener, which captures the account and code as they
     * were at click time.
     */
    private void loginWithCaptcha() {
        final String account = accountInput.getText().toString();
        final String captcha = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            final int id = ResourceIds.getResourceId("string", "mumu_sdk_login_error_account_null");
            ToastUtils.show(getString(id));
            return;
        }

        if (TextUtils.isEmpty(captcha)) {
            final int id = ResourceIds.getResourceId("string", "mumu_sdk_login_error_captcha_null");
            ToastUtils.show(getString(id));
            return;
        }

        if (!isProtocolChecked()) {
            final int id = ResourceIds
                    .getResourceId("string", "mumu_sdk_login_protocol_toast");
            ToastUtils.show(getString(id));
            return;
        }
        loginButton.startLoading();
        LoginEvents.prepareLogin(getActivity(), new SmsLoginListener(this, account, captcha));
    }

    /**
     * Mirror of showPasswordMode: the current account text is kept in savedAccount, then the field
     * is filled from savedMobile, or once from a non-empty prefer_mobile, or left empty. Captcha
     * hints and layout mode are then applied, and the divider and forgot-password link are hidden.
     */
    private void showCaptchaMode() {

        // The account layout's phone mode is set before its text is replaced, unlike
        // showPasswordMode, which sets account mode after.
        accountLayout.setPhoneMode();
        Editable text = accountInput.getText();
        if (text != null) {
            savedAccount = text.toString();
        }
        if (!TextUtils.isEmpty(savedMobile)) {
            accountInput.setText(savedMobile);
        } else if (autoFillMobile) {
            autoFillMobile = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                final String mobile = bundle.getString("prefer_mobile");
                if (!TextUtils.isEmpty(mobile)) {
                    accountInput.setText(mobile);
                } else {
                    accountInput.setText("");
                }
            } else {
                accountInput.setText("");
            }
        } else {
            accountInput.setText("");
        }
        final int hintId = ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_phone");
        accountInput.setHint(hintId);
        passwordInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint"));
        passwordInput.setText("");
        captchaLayout.setCaptchaMode();
        dividerView.setVisibility(View.GONE);
        forgetPasswordView.setVisibility(View.GONE);
    }

    /**
     * Always returns true, so the host never handles back itself. With fromType 2 the fragment is
     * popped; otherwise login is cancelled with the login-cancel string.
     */
    @Override
    public boolean onBackPressed() {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            if (fromType == 2) {
                baseActivity.popFragmentOrFinish(mAc);
            } else {
                final int id = ResourceIds.getResourceId("string", "mumu_sdk_login_cancel");
                baseActivity.cancelLogin(getString(id), mAc);
            }
        }
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        // Reset on every call, including when the cached rootView is reused, so the debounced
        // callbacks always see the latest creation time.
        createTime = SystemClock.elapsedRealtime();
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_sign_in_up"), parent, false);
            TitleBarView titleBarView = (TitleBarView) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
            titleBarView.hideAllTitles();
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity baseActivity = getBaseActivityApi();
                    if (baseActivity != null) {
                        final int id = ResourceIds.getResourceId("string", "mumu_sdk_login_cancel");
                        baseActivity.cancelLogin(getString(id), mAc);
                    }
                    // The activity is finished even if getBaseActivityApi returned null and no
                    // cancel was reported.
                    mAc.finish();
                }
            });
            if (AppFlags.shouldHideCloseButton()) {
                titleBarView.hideCloseButton();
            }
            final RadioGroup subtitleGroup = (RadioGroup) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_subtitle_group"));
            // Registered before either radio button is checked at the end of setup, so that
            // initial check runs switchLoginMode and fills the fields.
            subtitleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    switchLoginMode(checkedId);
                }
            });
            phoneRadioButton = (RadioButton) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_subtitle_1"));
            phoneRadioButton
                    .setText(ResourceIds.getResourceId("string", "mumu_sdk_sign_in_with_phone"));
            passwordRadioButton = (RadioButton) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_subtitle_2"));
            passwordRadioButton
                    .setText(ResourceIds.getResourceId("string", "mumu_sdk_sign_in_with_password"));
            wechatView = (TextView) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_subtitle_3"));
            wechatView.setText(ResourceIds.getResourceId("string", "mumu_sdk_sign_in_with_wechat"));
            wechatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWechatLoginClick();
                }
            });
            protocolView = (ProtocolCheckBoxView) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_login_protocol_view"));
            accountLayout = (MuMuEditTextLayout) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
            ViewGroup.LayoutParams layoutParams = accountLayout.getLayoutParams();
            layoutParams.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight,
                    false);
            accountLayout.setLayoutParams(layoutParams);
            captchaLayout = (MuMuEditTextLayout) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
            ViewGroup.LayoutParams layoutParams2 = captchaLayout.getLayoutParams();
            layoutParams2.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight,
                    false);
            captchaLayout.setLayoutParams(layoutParams2);
            // Both input layouts contain a child with the same id, so each EditText and SMS button
            // is looked up inside its own layout, not from rootView.
            accountInput = (EditText) accountLayout
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
            final ViewGroup.LayoutParams lp = accountInput.getLayoutParams();
            lp.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight, false);
            final int padding = (int) getResources().
                    getDimension(ResourceIds.getResourceId("dimen", "mumu_sdk_item_margin_small"));
            accountInput.setLayoutParams(lp);
            accountInput.setPadding(accountInput.getPaddingLeft(), padding, accountInput.getPaddingRight(), padding);
            accountInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextTextSize, false));
            accountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButton();
                }
            });
            passwordInput = (EditText) captchaLayout
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
            ViewGroup.LayoutParams layoutParams3 = passwordInput.getLayoutParams();
            layoutParams3.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight,
                    false);
            passwordInput.setLayoutParams(layoutParams3);
            // Matches the phone-mode value in switchLoginMode, so switching to the phone tab
            // leaves this padding alone.
            final int paddingEnd = (int) getResources()
                    .getDimension(ResourceIds.getResourceId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
            passwordInput.setPadding(passwordInput.getPaddingLeft(), padding,
                    paddingEnd, padding);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextTextSize, false));
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButton();
                }
            });
            // The account layout has its own SMS button; it is sized and then hidden, and it is
            // never shown in either mode.
            MuMuCaptchaButton smsBtn = (MuMuCaptchaButton) accountLayout
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
            ViewGroup.LayoutParams layoutParams4 = smsBtn.getLayoutParams();
            layoutParams4.width = ViewUtils.getDimen(getContext(), ViewUtils.inputSmsBtnWidth,
                    false);
            smsBtn.setLayoutParams(layoutParams4);
            smsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextTextSize, false));
            smsBtn.setVisibility(View.GONE);
            captchaButton = (MuMuCaptchaButton) captchaLayout
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
            ViewGroup.LayoutParams layoutParams5 = captchaButton.getLayoutParams();
            layoutParams5.width = ViewUtils.getDimen(getContext(), ViewUtils.inputSmsBtnWidth,
                    false);
            captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextTextSize, false));
            captchaButton.setLayoutParams(layoutParams5);
            // The code button reads its number from accountInput and is given the protocol view,
            // presumably to gate sending. init runs only after sizing, binding and the listener
            // are set.
            captchaButton.bindPhoneInput(accountInput, "login");
            captchaButton.setProtocolCheckboxListener(protocolView);
            captchaButton.init();
            signOptionView = (TextView) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_option"));
            ViewUtils.setDebouncedClickListener(signOptionView, new ViewUtils.DebouncedClickCallback() {
                @Override
                public long getIntervalMillis() {
                    return createTime;
                }

                @Override
                public void onDebouncedClick() {
                    if (!isProtocolChecked()) {
                        int id = ResourceIds.getResourceId("string", "mumu_sdk_login_protocol_toast");
                        ToastUtils.show(getString(id));
                    } else {
                        passwordInput.setText("");
                        Analytics.track("sign_quick_clicked");
                        BaseActivity baseActivity = getBaseActivityApi();
                        if (baseActivity != null) {
                            baseActivity.showFragmentNamed(new SignUpQuicklyFragment(), true,
                                    "SignUpQuicklyFragment", mAc);
                        }
                    }
                }
            });

            // These views must be found before the tab is checked below, since showPasswordMode
            // and showCaptchaMode change their visibility.
            dividerView = rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_divider_2"));
            forgetPasswordView = (TextView) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_option_2"));
            ViewUtils.setDebouncedClickListener(forgetPasswordView, new ViewUtils.DebouncedClickCallback() {
                @Override
                public long getIntervalMillis() {
                    return createTime;
                }

                @Override
                public void onDebouncedClick() {
                    passwordInput.setText("");
                    openChangeBindPhone();
                }
            });

            shareLoginView = (TextView) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_jump_to_share_login_page"));
            ViewUtils.setDebouncedClickListener(shareLoginView, new ViewUtils.DebouncedClickCallback() {
                @Override
                public long getIntervalMillis() {
                    return createTime;
                }

                @Override
                public void onDebouncedClick() {
                    passwordInput.setText("");
                    // With fromType 2 the link goes back instead of opening another share page,
                    // matching onBackPressed.
                    if (fromType == 2) {
                        BaseActivity activity = getBaseActivityApi();
                        if (activity != null) {
                            activity.popFragmentOrFinish(mAc);
                        }
                    } else {
                        openShareLogin();
                    }
                }
            });

            final View layout = rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button_layout"));
            final int margin = ViewUtils
                    .getDimen(getContext(), ViewUtils.inputButtonMargin, false);
            layout.setPadding(0, margin, 0, 0);
            loginButton = (MuMuLoadingButton) rootView
                    .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
            ViewGroup.LayoutParams layoutParams6 = loginButton.getLayoutParams();
            layoutParams6.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight,
                    false);
            loginButton.setLayoutParams(layoutParams6);
            loginButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_login_button"));
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountInput.clearFocus();
                    passwordInput.clearFocus();
                    // Login follows the tab that is checked at click time; if neither tab is
                    // checked, nothing happens.
                    int checkedRadioButtonId = subtitleGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == phoneRadioButton.getId()) {
                        loginWithCaptcha();
                    } else if (checkedRadioButtonId == passwordRadioButton.getId()) {
                        loginWithPassword();
                    }
                }
            });

            // Defaults come from the arguments: savedMobile from prefer_mobile and savedAccount
            // from a non-zero prefer_id. The password tab is chosen when only an ID is given; any
            // preferred mobile selects the phone tab, even when an ID is also given.
            Bundle bundle = getArguments();
            boolean hasPreferredAccount = false;
            boolean showAccountId = true;
            if (bundle != null) {
                useLastAccount = bundle.getBoolean("default_account", true);
                fromType = bundle.getInt("from", 0);
                savedMobile = bundle.getString("prefer_mobile");
                sharedAccount = bundle.getString(
                        "extra_shared_page_account", "");
                final int id = bundle.getInt("prefer_id");
                if (id != 0) {
                    savedAccount = id + "";
                }
                hasPreferredAccount = !TextUtils.isEmpty(savedMobile) || id != 0;
                showAccountId = TextUtils.isEmpty(savedMobile) && !TextUtils.isEmpty(savedAccount);
            }
            // With no preferred account and useLastAccount on, the current user decides: a
            // password sign-in restores the uid on the password tab, otherwise the stored mobile
            // on the phone tab. With no bundle and no current user, showAccountId stays true and
            // the password tab opens.
            if (!hasPreferredAccount && useLastAccount) {
                final UserInfo2 userInfo2 = AccountManager.getCurrentUser();
                if (userInfo2 != null) {
                    if (userInfo2.isLastSignInWithPassword()) {
                        savedAccount = userInfo2.getUid() + "";
                        showAccountId = true;
                    } else {
                        savedMobile = userInfo2.getMobile();
                        showAccountId = false;
                    }
                }
            }

            if (!TextUtils.isEmpty(sharedAccount)) {
                savedAccount = sharedAccount;
                showAccountId = true;
            }
            // Checking a tab fires the listener set above, which runs switchLoginMode and loads
            // savedAccount or savedMobile into the field; every view those methods touch is
            // already assigned by this point.
            if (showAccountId) {
                passwordRadioButton.setChecked(true);
            } else {
                phoneRadioButton.setChecked(true);
            }
            protocolView.setProtocolContentClickListener(new ProtocolCheckBoxView.ProtocolContentClickListener() {
                @Override
                public void onContentClick(String s) {
                    openProtocol(s);
                }
            });
        } else {
            // A reused rootView may still be attached to the previous container; it is removed
            // from any running transition and then from that parent so it can be attached again.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.endViewTransition(rootView);
                viewGroup.removeView(rootView);
            }
        }
        // Runs on both the fresh and reused paths so the button state matches whatever text the
        // fields now hold.
        updateLoginButton();
        // Unregistering first means repeated onCreateView calls do not depend on register ignoring
        // duplicates; the registration lasts until onDestroy, not onDestroyView.
        DispatcherHolder.globalDispatcher.unregister(this);
        DispatcherHolder.globalDispatcher.register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the dispatcher registration made in onCreateView.
        DispatcherHolder.globalDispatcher.unregister(this);
    }

    /**
     * Delivered by the global dispatcher for "PaTokenInvalid" while this fragment is registered; a
     * null event is ignored and any other is asked to handle itself.
     */
    @Subscribe("PaTokenInvalid")
    public void onEvent(final PaTokenInvalidEvent paTokenInvalidEvent) {
        if (paTokenInvalidEvent != null) {
            paTokenInvalidEvent.handle();
        }
    }

    /**
     * Static nested callback that holds the fragment through an explicit field. It carries the
     * account and code captured in loginWithCaptcha through prepareLogin and then the SMS request.
     */
    static class SmsLoginListener implements LoginEvents.LoginCallback {
        final String account;
        final String captcha;
        final LoginFragment loginFragment;

        SmsLoginListener(LoginFragment loginFragment, String account, String captcha) {
            this.loginFragment = loginFragment;
            this.account = account;
            this.captcha = captcha;
        }

        @Override
        public void onFailed(int resCode, String msg) {
            loginFragment.showErrorToast(msg);
        }

        @Override
        public void onReady(String imei) {
            // As in the password flow, a detached fragment sends no request.
            if (loginFragment.getActivity() != null) {
                ApiClient.getInstance().smsLogin(account, captcha, new SmsLoginVerifyCallback(this, loginFragment.getActivity()));
            }
        }

        /**
         * Result handler for the SMS request. A verification step first shows the no-password tip,
         * then defers to LoginEvents.verify and returns its value. Success saves web URLs, tracks
         * the event, hands the session to LoginEvents.onLoginSuccess, then shows the tip. Errors
         * go to showErrorToast.
         */
        static class SmsLoginVerifyCallback extends ApiCallback<UserSession> {
            final SmsLoginListener listener;

            SmsLoginVerifyCallback(final SmsLoginListener smsLoginListener, final Activity activity) {
                super(activity);
                this.listener = smsLoginListener;
            }

            @Override
            public String handleVerify(UserSession loginSession) {
                listener.loginFragment.showWithholdPswTips(loginSession);
                return LoginEvents.verify(listener.loginFragment.getActivity(), listener.account, loginSession);
            }

            @Override
            public void onSuccess(UserSession loginSession) {
                SdkPreferences.saveWebUrls(loginSession);
                Analytics.trackForGame(loginSession.gameUid, "login_success_sms");
                // Unlike the password flow, storing the session and notifying the activity are
                // left to LoginEvents.onLoginSuccess, which receives the typed account as the
                // mobile.
                LoginEvents.onLoginSuccess(listener.loginFragment.mAc, listener.account, loginSession);
                listener.loginFragment.showWithholdPswTips(loginSession);
            }

            @Override
            public void onError(int resCode, String msg) {
                listener.loginFragment.showErrorToast(msg);
            }

        }

    }

}
