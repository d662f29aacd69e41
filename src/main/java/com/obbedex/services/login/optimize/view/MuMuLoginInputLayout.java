/*
 * Builds a login form with an account field, a second field that holds either a password or an SMS
 * code, an error tip, a forgot-password link, a protocol checkbox, a submit button and up to two
 * option links. One of the type setters picks the mode by setting loginType. bindLoginPage then
 * attaches the owning LoginBaseFragment, resets the form and applies the mode to the account
 * field. Text watchers keep the button enabled only while both fields are non-empty. A click on
 * the button, Enter in the editor or an Enter key release is routed by loginType to a handler that
 * validates the input, checks or confirms the protocol, and forwards the request to the fragment.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.LoginBaseFragment;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.ScreenScale;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.login.LoginCallback;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.ProtocolTipDialog;
import com.obbedex.services.view.ToastUtils;

public class MuMuLoginInputLayout extends RelativeLayout {

    private MuMuEditTextLayout2 accountInputLayout = null;
    private MuMuEditTextLayout2 passwordInputLayout = null;

    private View errorTipLayout = null;
    private TextView errorTipView = null;
    private TextView forgetPswView = null;
    private MuMuLoadingButtonLayout2 inputButtonLayout = null;
    private ProtocolCheckBoxView2 protocolView = null;
    private View loginOptionLayout = null;
    private MuMuSdkLoginOptionTv loginOptionView = null;
    private View loginOptionSplit = null;
    private MuMuSdkLoginOptionTv loginOption2View = null;

    /**
     * Taken from inside protocolView, so it stays null when protocolView is missing; every
     * protocol check or write then does nothing.
     */
    private CheckBox protocolCheckBox = null;
    private EditText accountEditText = null;
    /**
     * Holds a password in mode 2 and an SMS code in modes 1, 7 and 8; the same field is read by
     * all three click handlers.
     */
    private EditText passwordEditText = null;

    /**
     * Found inside passwordInputLayout; it is null if that layout is absent, and every use is
     * null-guarded.
     */
    private MuMuCaptchaButton2 captchaButton = null;
    private MuMuLoadingButton loginButton = null;
    private LoginBaseFragment loginPageView = null;

    /**
     * Set only by setPswCodeType; until then a tap on the forgot-password link does nothing.
     */
    private ForgetPswListener forgetPswListener = null;

    /**
     * Selects the submit path: 1 goes to the SMS-code login, 2 to the password login, 7 and 8 to
     * the phone binding. Any other value, including the initial 0, makes a button tap only hide
     * the keyboard.
     */
    private int loginType = 0;
    /**
     * Guards both Enter paths, handleEditorAction and dispatchKeyEvent; bindLoginPage sets it and
     * disableEditorAction clears it.
     */
    private boolean editorActionEnabled = false;
    /**
     * Counts showError calls since the last bindLoginPage; in password mode a second failure
     * reveals the forgot-password link.
     */
    private int errorCount = 0;

    /**
     * Each constructor runs the same setup through initLayout. If inflation fails, the exception
     * is only logged and the view fields stay null, which is why nearly every method null-checks
     * them.
     */
    public MuMuLoginInputLayout(Context context) {
        super(context);
        initLayout();
    }

    public MuMuLoginInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public MuMuLoginInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Returns null instead of throwing when resources are unavailable or the id cannot be
     * resolved; the caller passes that null straight to ToastUtils.
     */
    private String getStringRes(int id) {
        String string = null;

        try {
            Resources resources = getResources();
            if (resources != null) {
                string = resources.getString(id);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return string;
    }

    /**
     * Inflates the layout into this view, then looks up children by name through ResourceIds. The
     * nested fields (checkbox, edit texts, captcha button, login button) are found only inside
     * their parent layouts, so they stay null when the parent is missing. Sizing, IME actions,
     * text watchers and click listeners are attached only after all lookups, because they depend
     * on the found views.
     */
    private void initViews(Context context) {
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(
                    ResourceIds.getResourceId("layout", "mumu_sdk_login_input_layout"),
                    this, true
            );

            if (view != null) {
                accountInputLayout = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
                passwordInputLayout = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));

                errorTipLayout = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_error_tip_layout"));
                errorTipView = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_error_tip"));
                forgetPswView = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_forget_psw"));
                inputButtonLayout = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_input_button_layout"));
                protocolView = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_login_protocol_view"));
                loginOptionLayout = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_login_option_layout"));
                loginOptionView = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_login_option"));
                loginOptionSplit = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_login_option_spilt"));
                loginOption2View = view.findViewById(
                        ResourceIds.getResourceId("id", "mumu_sdk_login_option2"));

                // The checkbox id is searched inside protocolView only, so a checkbox placed
                // elsewhere would not be found.
                if (protocolView != null) {
                    protocolCheckBox = protocolView.findViewById(
                            ResourceIds.getResourceId("id", "mumu_sdk_protocol_check_box"));
                }

                // Both input layouts use the same child id for their edit text, so the search has
                // to be scoped to each parent layout to get two distinct fields.
                if (accountInputLayout != null) {
                    accountEditText = accountInputLayout.findViewById(
                            ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
                }

                if (passwordInputLayout != null) {
                    passwordEditText = passwordInputLayout.findViewById(
                            ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));

                    // The captcha button lives inside the second input layout, next to the code
                    // field.
                    captchaButton = passwordInputLayout.findViewById(
                            ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
                }

                if (inputButtonLayout != null) {
                    loginButton = inputButtonLayout.findViewById(
                            ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
                }

                // Runs after every lookup, because it resizes most of the views found above.
                applyLayoutParams();

                // Next on the account field moves focus to the second field, and the no-extract
                // flag stops the IME from covering the form with a full-screen editor.
                if (accountEditText != null) {
                    //输入框绑定回车
                    accountEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);

                    // Every edit refreshes the account layout and recomputes the button state;
                    // that recompute also hides any visible error tip.
                    accountEditText.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            accountInputLayout.refreshState();

                            updateLoginButtonState();
                        }
                    });
                }

                if (passwordEditText != null) {
                    //输入框绑定回车
                    passwordEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

                    // On each change of the second field, the fragment is first told whether the
                    // field is now non-empty. The layout's look and the button state are updated
                    // after that.
                    passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            notifyAccountInputChanged();

                            passwordInputLayout.refreshState();

                            updateLoginButtonState();
                        }
                    });
                }

                // Passes the current account text, so the listener gets whatever the user has
                // typed.
                ViewUtils.setClickListener(forgetPswView, new ViewUtils.ClickAction() {
                    @Override
                    public void perform() {
                        if (forgetPswListener != null) {
                            forgetPswListener.onForgetPsw(accountEditText.getText().toString());
                        }
                    }
                });

                // Links the captcha button to the account field; the button is set up later by
                // setSmsCodeType or setWechatBindPhoneCodeType.
                if (captchaButton != null) {
                    captchaButton.bindAccountInput(accountEditText);
                }

                // Default label; setWechatBindPhoneCodeType replaces it with the bind text.
                if (loginButton != null) {
                    loginButton.setText(
                            ResourceIds.getResourceId("string", "mumu_sdk_login_button_space"));

                    // The handler is picked on each click from the current loginType, so a type
                    // set after init still takes effect.
                    ViewUtils.setClickListener(loginButton, new ViewUtils.ClickAction() {
                        @Override
                        public void perform() {
                            switch (loginType) {
                                case 1: {
                                    onCaptchaLoginClick();
                                    break;
                                }
                                case 2: {
                                    onPasswordLoginClick();
                                    break;
                                }
                                case 7:
                                case 8: {
                                    onBindPhoneClick();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }

                            // Runs after every branch, including the default one, so the keyboard
                            // closes even when nothing is submitted.
                            ViewUtils.hideKeyboard(loginButton);
                        }
                    });
                }
            }
        }
    }

    /**
     * Bind-phone submit. It checks the protocol box and puts the button into its loading state
     * before forwarding, so repeated Enter presses are dropped while the request runs. showError
     * or setLoading(false) must stop the loading state.
     */
    private void loginWithCredentials(String ticket, String account, String password) {
        // 选中协议
        ensureProtocolChecked();

        setLoading(true);

        if (loginPageView != null) {
            loginPageView.loginWithCredentials(ticket, account, password);
        }
    }

    /**
     * SMS-login submit. It has the same order as loginWithCredentials: check the box, show
     * loading, then pass account and code to onSmsCodeResult. autoLogin is true only on the
     * dialog-confirm path.
     */
    private void submitLogin(String account, String smsCode, boolean autoLogin){
        // 选中协议
        ensureProtocolChecked();

        setLoading(true);

        if (loginPageView != null) {
            loginPageView.onSmsCodeResult(account, smsCode, autoLogin);
        }
    }

    /**
     * Editor-action callback for the second field. It returns true only when the press actually
     * triggered the button, so the IME's default handling still runs otherwise.
     */
    private boolean handleEditorAction(int actionId, KeyEvent event) {
        boolean bHandled = false;

        // Until bindLoginPage runs, and again after disableEditorAction, Enter in the field falls
        // through to the default behaviour.
        if (loginButton == null || !editorActionEnabled) {
            return bHandled;
        }

        try {
            boolean valid = false;
            // The Done action counts directly. Hardware keyboards may instead send an action id
            // with a key event, so Enter and numpad Enter are checked on the event too.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                valid = true;
            } else if (event != null) {
                int keyCode = event.getKeyCode();

                // 软件盘回车

                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    valid = true;
                }
            }

            // A button that is already loading is skipped, which stops a second submit while a
            // request is pending. performClick goes through the same listener as a tap, so
            // loginType routing applies.
            if (valid && !loginButton.isLoading()) {
                loginButton.performClick();

                bHandled = true;
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return bHandled;
    }

    /**
     * Password submit. isAccess is false on the direct path and true only after the protocol
     * dialog is confirmed.
     */
    private void submitLoginRequest(String account, String password, boolean isAccess) {
        // 选中协议
        ensureProtocolChecked();

        setLoading(true);

        if (loginPageView != null) {
            loginPageView.onEvent(account, password, isAccess);
        }
    }

    /**
     * Does nothing unless the tip is visible. The error backgrounds set by showError and
     * showErrorTip are therefore reset only when a visible tip is cleared.
     */
    private void hideErrorTip() {
        if (errorTipView != null && errorTipView.getVisibility() == View.VISIBLE) {
            ViewUtils.setViewVisibility(errorTipView, View.GONE);

            errorTipView.setText(null);

            // Both fields are reset, because showError in password mode marks the account field as
            // well.
            if (accountEditText != null) {
                accountEditText.setBackgroundResource(
                        ResourceIds.getResourceId(
                                "drawable", "mumu_sdk_input_background"));
            }

            if (passwordEditText != null) {
                passwordEditText.setBackgroundResource(
                        ResourceIds.getResourceId(
                                "drawable", "mumu_sdk_input_background"));
            }
        }
    }

    /**
     * Sets scaled sizes from fixed values passed through ScreenScale.toPx. The account field, the
     * second field, the protocol row and the button share one 340-unit width and a 36-unit height,
     * except the protocol row, which gets 34. The top margins are 46 for the first field, then 20,
     * 37 and 11, which stack the controls in order.
     */
    private void applyLayoutParams() {
        int itemSpacing = ScreenScale.toPx(4);

        int loginButtonMarginTop = ScreenScale.toPx(11);

        int loginOptionMarginTop = ScreenScale.toPx(16);
        int inputItem2MarginTop = ScreenScale.toPx(20);

        int loginOptionHeight = ScreenScale.toPx(24);
        int errorTipHeight = ScreenScale.toPx(30);
        int forgetPswHeight = ScreenScale.toPx(32);
        int agreementItemHeight = ScreenScale.toPx(34);
        int inputItemHeight = ScreenScale.toPx(36);

        int agreementItemMarginTop = ScreenScale.toPx(37);
        int inputItem1MarginTop = ScreenScale.toPx(46);

        int width = ScreenScale.toPx(340);

        if (accountInputLayout != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils.setViewSize(
                    accountInputLayout, width, inputItemHeight
            );

            // setViewSize hands back the params it applied. The margin is added and the params
            // re-set only when they support margins, so a plain LayoutParams keeps its size but
            // gets no margin.
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).topMargin = inputItem1MarginTop;

                accountInputLayout.setLayoutParams(layoutParams);
            }
        }

        if (passwordInputLayout != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils.setViewSize(
                    passwordInputLayout, width, inputItemHeight
            );

            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).topMargin = inputItem2MarginTop;

                passwordInputLayout.setLayoutParams(layoutParams);
            }
        }

        // Only the width is changed here; the tip's height is set through setMinHeight and padding
        // on errorTipView.
        if (errorTipLayout != null) {
            ViewGroup.LayoutParams layoutParams = errorTipLayout.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                layoutParams.width = width;

                errorTipLayout.setLayoutParams(layoutParams);
            }
        }

        if (errorTipView != null) {
            errorTipView.setMinHeight(errorTipHeight);

            errorTipView.setPadding(0, itemSpacing, 0, itemSpacing);

            ScreenScale.setScaledTextSize(errorTipView, 14);
        }

        if (forgetPswView != null) {
            forgetPswView.setMinHeight(forgetPswHeight);

            forgetPswView.setPadding(0, itemSpacing, 0, itemSpacing);

            ScreenScale.setScaledTextSize(forgetPswView, 16);
        }

        if (protocolView != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils.setViewSize(
                    protocolView, width, agreementItemHeight
            );

            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).topMargin = agreementItemMarginTop;

                protocolView.setLayoutParams(layoutParams);
            }
        }

        if (inputButtonLayout != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils.setViewSize(
                    inputButtonLayout, width, inputItemHeight
            );

            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).topMargin = loginButtonMarginTop;

                inputButtonLayout.setLayoutParams(layoutParams);
            }
        }

        if (loginOptionLayout != null) {
            ViewGroup.LayoutParams layoutParams = loginOptionLayout.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).topMargin = loginOptionMarginTop;

                loginOptionLayout.setLayoutParams(layoutParams);
            }
        }

        if (loginOptionView != null) {
            loginOptionView.setMinHeight(loginOptionHeight);

            ScreenScale.setScaledTextSize(loginOptionView, 16);
        }

        // The 16-unit value used as the option row's top margin is reused as the start margin that
        // separates the split line and the second option.
        if (loginOptionSplit != null) {
            ViewGroup.LayoutParams layoutParams = loginOptionSplit.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).setMarginStart(loginOptionMarginTop);

                loginOptionSplit.setLayoutParams(layoutParams);
            }
        }

        if (loginOption2View != null) {
            ViewGroup.LayoutParams layoutParams = loginOption2View.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).setMarginStart(loginOptionMarginTop);

                loginOption2View.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * A missing checkbox counts as unchecked, so the submit paths then always go through the
     * protocol dialog.
     */
    private boolean isProtocolChecked() {
        boolean checked = false;

        if (protocolCheckBox != null) {
            checked = protocolCheckBox.isChecked();
        }

        return checked;
    }

    /**
     * Catches everything thrown during inflation so that building the view never fails; the
     * exception is only logged.
     */
    private void initLayout(){
        try {
            initViews(getContext());
        } catch (Exception e){
            Logger.log(e);
        }
    }

    /**
     * Bind-phone handler for types 7 and 8. The do/while(false) lets each failed check break out.
     * There is no protocol dialog in this mode: loginWithCredentials checks the box silently.
     */
    private void onBindPhoneClick() {
        do {
            if (loginPageView == null || accountEditText == null || passwordEditText == null) {
                break;
            }

            String ticket = null;

            // The ticket comes from the fragment's arguments under the key "ticket". It stays null
            // when there are no arguments or no such key, and it is forwarded that way.
            Bundle arguments = loginPageView.getArguments();
            if (arguments != null) {
                ticket = arguments.getString("ticket");
            }

            CharSequence text = accountEditText.getText();

            String account = text != null ? text.toString() : null;

            text = passwordEditText.getText();

            String password = text != null ? text.toString() : null;

            if (TextUtils.isEmpty(account)) {
                ToastUtils.show(getStringRes(
                        ResourceIds.getResourceId("string", "mumu_sdk_login_error_account_null"))
                );

                break;
            }

            // The second field holds a code in this mode, so the empty-code message is used
            // instead of the password one.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(getStringRes(
                        ResourceIds.getResourceId("string", "mumu_sdk_login_error_captcha_null"))
                );

                break;
            }

            // Called only after both fields pass validation.
            loginPageView.showToast("绑定手机号");

            // 调用登陆方法
            loginWithCredentials(ticket, account, password);
        } while (false);
    }

    /**
     * Returns null until a page is bound. Callers such as setSmsCodeType therefore pass null when
     * they run before setLoginPageView.
     */
    private LoginCallback getLoginPageCallback() {
        LoginCallback loginCallback = null;

        if (loginPageView != null) {
            loginCallback = loginPageView.getLoginManager();
        }

        return loginCallback;
    }

    /**
     * Password-login handler for type 2. It validates the account first, then the password, and
     * shows a toast and stops at the first empty field. For example, an empty account with a
     * filled password shows only the account message.
     */
    private void onPasswordLoginClick() {
        do {
            if (accountEditText == null || passwordEditText == null) {
                break;
            }

            CharSequence text = accountEditText.getText();

            String account = text != null ? text.toString() : null;

            text = passwordEditText.getText();

            String password = text != null ? text.toString() : null;

            if (TextUtils.isEmpty(account)) {
                ToastUtils.show(getStringRes(
                        ResourceIds.getResourceId("string", "mumu_sdk_login_error_account_null"))
                );

                break;
            }

            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(getStringRes(
                        ResourceIds.getResourceId("string", "mumu_sdk_login_error_password_null"))
                );

                break;
            }

            if (loginPageView != null) {
                loginPageView.showToast("登录按钮");
            }

            // The checkbox state is read at click time. When it is unchecked, nothing is sent
            // until the user confirms the dialog.
            if (isProtocolChecked()) {
                // 调用登陆方法
                submitLoginRequest(account, password, false);
            } else {
                final String finalAccount = account;
                final String finalPassword = password;

                // The values are copied into finals for the listener, so the request uses the text
                // as it was at the tap, even if the fields change while the dialog is open.
                ProtocolTipDialog.createPrivacyTip(
                        getContext(),
                        getLoginPageCallback(),
                        new ProtocolTipDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ensureProtocolChecked();

                                // The box is checked again inside the callback, so the accepted
                                // state is saved before the request with isAccess true.
                                submitLoginRequest(finalAccount, finalPassword, true);
                            }
                        }
                );
            }
        } while (false);
    }

    /**
     * SMS-login handler for type 1. It mirrors the password handler, but the second field is an
     * SMS code and it submits through submitLogin with autoLogin.
     */
    private void onCaptchaLoginClick() {
        do {
            if (accountEditText == null || passwordEditText == null) {
                break;
            }

            CharSequence text = accountEditText.getText();

            String account = text != null ? text.toString() : null;

            text = passwordEditText.getText();

            String smsCode = text != null ? text.toString() : null;

            if (TextUtils.isEmpty(account)) {
                ToastUtils.show(getStringRes(
                        ResourceIds.getResourceId("string", "mumu_sdk_login_error_account_null"))
                );

                break;
            }

            // TextUtils.isEmpty catches both a null and a zero-length code.
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.show(getStringRes(
                        ResourceIds.getResourceId("string", "mumu_sdk_login_error_captcha_null"))
                );

                break;
            }

            if (loginPageView != null) {
                loginPageView.showToast("登录按钮");
            }

            // Checked leads to autoLogin false right away; unchecked leads to a dialog whose
            // confirm sends autoLogin true.
            if (isProtocolChecked()) {
                // 调用登陆方法
                submitLogin(account, smsCode, false);
            } else {
                final String finalAccount = account;
                final String finalSmsCode = smsCode;

                ProtocolTipDialog.createPrivacyTip(
                        getContext(),
                        getLoginPageCallback(),
                        new ProtocolTipDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                ensureProtocolChecked();

                                submitLogin(finalAccount, finalSmsCode, true);
                            }
                        }
                );
            }
        } while (false);
    }

    /**
     * Runs on every edit of either field. It hides the error tip first, so typing clears an
     * earlier error, then enables the button only when both fields have text. For example,
     * "13800000000" with an empty code gives a disabled button.
     */
    private void updateLoginButtonState() {
        // 隐藏错误信息
        hideErrorTip();

        if (loginButton != null && accountEditText != null && passwordEditText != null) {
            // getText is passed straight in; TextUtils.isEmpty treats null and "" the same.
            boolean enabled = (!TextUtils.isEmpty(accountEditText.getText())) && (!TextUtils.isEmpty(passwordEditText.getText()));

            loginButton.setEnabled(enabled);
        }
    }

    /**
     * Called on each change of the second field, with true when that field has text and false when
     * it is empty.
     */
    private void notifyAccountInputChanged() {
        if (passwordEditText != null) {
            boolean hasPasswordCache = !TextUtils.isEmpty(passwordEditText.getText());

            if (loginPageView != null) {
                loginPageView.onLoginFinished(hasPasswordCache);
            }
        }
    }

    /**
     * Acts only in modes 1 and 2, and passes the page callback and loginType to the account
     * layout. Since bindLoginPage calls it, a type setter must run before binding for it to apply.
     */
    private void initEditLayout(){
        if(accountInputLayout != null && (loginType == 1 || loginType == 2)){
            LoginCallback loginPageCallback = getLoginPageCallback();
            accountInputLayout.setLoginCallback(loginPageCallback, loginType);

            // Both modes disable account input through the same call; the branches differ only in
            // their conditions.
            if (loginType == 1) {
                accountInputLayout.setInputEnabled(false);
            }else if(loginType == 2){
                accountInputLayout.setInputEnabled(false);
            }
        }
    }

    /**
     * When a page is bound, checking the box here fires the listener from setLoginPageView, which
     * saves acceptance to the callback and shows a toast.
     */
    private void ensureProtocolChecked() {
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            protocolCheckBox.setChecked(true);
        }
    }

    /**
     * Requests an SMS code for the typed account, moves focus to the code field and checks the
     * protocol box. The do/while(false) has no break, so every step runs every time.
     */
    public void onInputSubmit() {
        do {
            String purpose = "";
            // Purpose is "login" for types 1, 7 and 8. Any other type, such as password mode 2,
            // sends an empty purpose.
            switch (loginType) {
                case 7:
                case 8: {
                    purpose = "login";
                    break;
                }
                case 1: {
                    purpose = "login";
                    break;
                }
                default: {
                    break;
                }
            }

            // The phone may be null if getText returns null; it is forwarded unchanged.
            if (accountEditText != null && loginPageView != null) {
                CharSequence text = accountEditText.getText();
                String phone = text != null ? text.toString() : null;

                loginPageView.sendSmsCode(phone, purpose);
            }

            if (passwordEditText != null) {
                // Posted so that the focus change runs after the current event finishes and is not
                // overridden by it.
                passwordEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            passwordEditText.requestFocus();
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                });
            }

            // Sending a code counts as accepting the protocol, and the box is checked even when
            // the send is skipped.
            ensureProtocolChecked();
        } while (false);
    }

    /**
     * -1 for a text resource means no text change. A null listener hides the second option. The
     * first option is hidden only when both its text and its listener are absent.
     */
    public void setOptionButtons(
            @StringRes int textRes1,
            @StringRes int textRes2,
            MuMuSdkLoginOptionTv.OptionCallback onOptionListener1,
            MuMuSdkLoginOptionTv.OptionCallback onOptionListener2
    ) {
        // Example: textRes1 = -1 with a non-null listener1 still shows the first option, keeping
        // whatever text it already had.
        boolean opt1Visible = (textRes1 != -1) || (onOptionListener1 != null);
        boolean opt2Visible = (onOptionListener2 != null);

        ViewUtils.setViewVisibility(loginOptionView, opt1Visible ? View.VISIBLE : View.GONE);
        if (loginOptionView != null) {
            if (textRes1 != -1) {
                loginOptionView.setText(textRes1);
            }

            // The first flag is true only when the second option is hidden, so the first option's
            // setup depends on whether it stands alone.
            loginOptionView.setOptionAction(!opt2Visible, onOptionListener1);
        }

        ViewUtils.setViewVisibility(loginOptionSplit, opt2Visible ? View.VISIBLE : View.GONE);

        ViewUtils.setViewVisibility(loginOption2View, opt2Visible ? View.VISIBLE : View.GONE);
        if (loginOption2View != null) {
            if (textRes2 != -1) {
                loginOption2View.setText(textRes2);
            }

            // The second option always gets false here, while the first option's flag varies.
            loginOption2View.setOptionAction(false, onOptionListener2);
        }
    }

    /**
     * Resets the form for a new page and must follow a type setter, because initEditLayout reads
     * loginType. It turns the Enter handling on, clears the error count and the code or password,
     * stops loading, hides the password and resets the captcha countdown. It finally recomputes
     * the button, which is now disabled because the second field is empty.
     */
    public void bindLoginPage(LoginBaseFragment loginPage) {
        editorActionEnabled = true;

        errorCount = 0;

        // The page is set first, so the checkbox sync and the later getLoginPageCallback calls in
        // this method see it.
        setLoginPageView(loginPage);

        if (accountEditText != null) {
            // Posted so focus lands after the layout is attached and laid out.
            accountEditText.post(new Runnable() {
                @Override
                public void run() {
                    accountEditText.requestFocus();
                }
            });
        }

        if (passwordEditText != null) {
            // Clearing the field makes its watcher report the change to this newly bound page.
            passwordEditText.setText(null);

            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // 回车事件
                    return handleEditorAction(actionId, event);
                }
            });
        }

        setLoading(false);

        if (accountInputLayout != null) {
            accountInputLayout.refreshState();
        }

        if (passwordInputLayout != null) {
            passwordInputLayout.setPasswordVisible(false);
            passwordInputLayout.refreshState();
        }

        // Resets any running countdown left over from an earlier page.
        if (captchaButton != null) {
            captchaButton.resetCountdown();
        }

        // Checks the fields after they have been cleared, so the button starts disabled whenever
        // the second field is empty.
        updateLoginButtonState();

        // 隐藏错误信息
        showErrorTip(true, null);

        // Runs last, so the account layout gets the callback of the page just bound.
        initEditLayout();
    }

    /**
     * Stops the loading state and shows the error. Messages longer than a mode-dependent limit go
     * to a dialog instead of the inline tip. The second field always gets the error background,
     * and in password mode the account field does too.
     */
    public void showError(String error) {
        errorCount++;

        setLoading(false);

        // The limit is 17 characters in password mode and 22 otherwise. For example, a
        // 20-character message goes to a dialog in mode 2 but is shown inline in mode 1.
        int maxErrorLength = (loginType == 2) ? 17 : 22;

        if (errorTipView != null) {
            // An empty or null error goes to the inline branch, which sets the tip text to that
            // value.
            if (!TextUtils.isEmpty(error) && error.length() > maxErrorLength) {
                errorTipView.setText(null);

                ProtocolTipDialog.createAndShow(
                        getContext(),
                        344, error,
                        new ProtocolTipDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        },
                        null, null, null, null, -1, -1
                );
            } else {
                errorTipView.setText(error);
            }
        }

        // The tip is made visible even when the message went to the dialog, and then it shows an
        // empty line.
        ViewUtils.setViewVisibility(errorTipView, View.VISIBLE);

        if (passwordEditText != null) {
            passwordEditText.setBackgroundResource(
                    ResourceIds.getResourceId("drawable", "mumu_sdk_input_bg_error"));
        }

        // 密码登录
        if (loginType == 2) {
            if (accountEditText != null) {
                accountEditText.setBackgroundResource(
                        ResourceIds.getResourceId("drawable", "mumu_sdk_input_bg_error"));
            }

            // The count is reset only by bindLoginPage, so the link appears on the second failure
            // and stays visible after that.
            if (errorCount > 1) {
                ViewUtils.setViewVisibility(forgetPswView, View.VISIBLE);
            }
        }
    }

    /**
     * With reset false, the captcha countdown is reset even when tip is empty, so the code can be
     * requested again. With reset true, tip is ignored and the error tip is only hidden.
     */
    public void showErrorTip(boolean reset, String tip) {
        if (!reset && captchaButton != null) {
            captchaButton.resetCountdown();
        }

        // Example: showErrorTip(false, "") resets the countdown but takes the hide branch, because
        // the tip is empty.
        boolean showError = !reset && !TextUtils.isEmpty(tip);

        if (showError) {
            ViewUtils.setViewVisibility(errorTipView, View.VISIBLE);
            if (errorTipView != null) {
                errorTipView.setText(tip);
            }

            if (passwordEditText != null) {
                // 设置输入框背景
                passwordEditText.setBackgroundResource(
                        ResourceIds.getResourceId("drawable", "mumu_sdk_input_bg_error"));
            }
        } else {
            // 隐藏错误提示信息
            hideErrorTip();
        }
    }

    /**
     * Removes both Enter paths. Only bindLoginPage turns them back on and reattaches the editor
     * listener.
     */
    public void disableEditorAction() {
        editorActionEnabled = false;

        if (passwordEditText != null) {
            passwordEditText.setOnEditorActionListener(null);
        }
    }

    /**
     * Null or empty input leaves the field unchanged, including any text already in it.
     */
    public void setAccountText(String account) {
        if (accountEditText != null && !TextUtils.isEmpty(account)) {
            try {
                accountEditText.setText(account);

                // Puts the cursor at the end; for "abc" the selection is 3.
                accountEditText.setSelection(account.length());
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Intercepts Enter, numpad Enter and Tab for the whole form, while every other key passes
     * straight through. Each path calls super exactly once, so normal key delivery is kept.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;

        do {
            // A null event is still passed to super, so the superclass decides how to handle it.
            if (event == null) {
                handled = super.dispatchKeyEvent(null);
                break;
            }

            if (accountEditText == null || passwordEditText == null || loginButton == null) {
                handled = super.dispatchKeyEvent(event);

                break;
            }

            boolean valid = false;

            int keyCode = event.getKeyCode();

            // Tab is grouped with Enter here, so pressing it in the account field can also request
            // a code.
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_TAB: {
                    valid = true;

                    break;
                }
            }

            if (!valid) {
                handled = super.dispatchKeyEvent(event);
                break;
            }

            int action = event.getAction();

            // Key-down with focus on the account field requests a code when the captcha button is
            // visible and enabled. The event then still goes to super.
            if (action == KeyEvent.ACTION_DOWN) {
                if (editorActionEnabled && accountEditText.isFocused() && !passwordEditText.isFocused()) {
                    if (captchaButton != null && captchaButton.getVisibility() == View.VISIBLE && captchaButton.isEnabled()) {
                        captchaButton.requestCaptcha(); // 发送验证码
                    }
                }
            }

            // Key-up with neither field focused, for example when the button has focus, may
            // submit. Focus inside a field is left to the IME and editor-action path instead.
            if (action == KeyEvent.ACTION_UP) {
                if (editorActionEnabled && !accountEditText.isFocused() && !passwordEditText.isFocused() && loginButton.isEnabled()) {
                    // 释放

                    try {
                        valid = false;

                        // The key is checked again because Tab reached this point too. Tab key-ups
                        // are passed on without a click.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_NUMPAD_ENTER: // 数字键盘的回车键
                            case KeyEvent.KEYCODE_ENTER: { // 回车键
                                valid = true;

                                break;
                            }
                        }

                        // 点击登录按钮
                        if (valid && !loginButton.isLoading() && loginButton.isEnabled()) {
                            loginButton.performClick();
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }

                    // The event is passed to super whether or not the click fired.
                    handled = super.dispatchKeyEvent(event);
                    break;
                }
            }

            // Reached by key-downs and by key-ups that failed the focus or enabled check.
            handled = super.dispatchKeyEvent(event);
        } while (false);

        return handled;
    }

    /**
     * Does nothing when the button is missing; errors from the button are logged and not rethrown.
     */
    public void setLoading(boolean loading) {
        do {
            if (loginButton == null) {
                break;
            }

            try {
                if (loading) {
                    loginButton.startLoading();
                } else {
                    loginButton.stopLoading();
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        } while (false);
    }

    /**
     * Stores the page, then syncs the checkbox to the callback's saved acceptance before attaching
     * the listener. On the first call no listener is attached yet, so the sync does not write
     * back. On later calls the previous listener is still attached during the sync.
     */
    public void setLoginPageView(final LoginBaseFragment loginPage) {
        this.loginPageView = loginPage;

        do {
            if (protocolCheckBox == null) {
                break;
            }

            LoginCallback loginPageCallback = getLoginPageCallback();
            if (loginPageCallback != null) {
                // Without a callback, the box keeps its current state.
                protocolCheckBox.setChecked(loginPageCallback.isProtocolAccepted());
            }

            // The listener saves each change to the callback that is current at that moment. The
            // toast goes to the page passed to this call.
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LoginCallback loginPageCallback = getLoginPageCallback();
                    if (loginPageCallback != null) {
                        loginPageCallback.setProtocolAccepted(isChecked);
                    }

                    // Only checking the box shows a toast; unchecking only saves the new state.
                    if (isChecked) {
                        loginPage.showToast("勾选隐私协议");
                    }
                }
            });
        } while (false);
    }

    /**
     * Password mode (type 2). It configures the account layout for account input and the second
     * field for a password, sets hints, clears both fields and stores the forgot-password
     * listener.
     */
    public void setPswCodeType(ForgetPswListener listener) {
        loginType = 2;

        if (accountInputLayout != null) {
            accountInputLayout.setAccountMode();
            accountInputLayout.setLoginPageType(loginType);
        }

        if (passwordInputLayout != null) {
            passwordInputLayout.setPasswordMode();
        }

        if (accountEditText != null) {
            accountEditText.setHint(
                    ResourceIds.getResourceId("string", "mumu_sdk_input_mobile_or_id"));

            // Clearing runs the text watchers, which disable the button and hide any error tip.
            accountEditText.setText(null);
        }

        if (passwordEditText != null) {
            passwordEditText.setHint(
                    ResourceIds.getResourceId("string", "mumu_sdk_login_password_hint"));

            passwordEditText.setText(null);
        }

        // Stored last; a null listener makes the forgot-password link do nothing.
        forgetPswListener = listener;
    }

    /**
     * SMS-code mode (type 1). It configures phone and captcha input and clears both fields. The
     * captcha button is set up with the page callback, which is null if no page has been set yet.
     */
    public void setSmsCodeType(CaptchaHelper.SmsCallback listener) {
        loginType = 1;

        if (accountInputLayout != null) {
            accountInputLayout.setPhoneMode();
            accountInputLayout.setLoginPageType(loginType);
        }

        if (passwordInputLayout != null) {
            passwordInputLayout.setCaptchaMode();
        }

        if (accountEditText != null) {
            accountEditText.setHint( //设置提示文字
                    ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_phone"));

            accountEditText.setText(null); //初始输入框为空
        }

        if (passwordEditText != null) {  //输入验证码输入框初始为空
            passwordEditText.setHint(
                    ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint"));

            passwordEditText.setText(null);
        }

        if (captchaButton != null) {
            LoginCallback loginPageCallback = getLoginPageCallback();

            // Passes this view and the listener to the captcha button.
            captchaButton.setup(this, loginPageCallback, listener);
        }
    }

    /**
     * Phone-binding mode. Callers pass 7 or 8 to reach onBindPhoneClick; any other value keeps
     * this layout but changes the click routing and the code purpose.
     */
    public void setWechatBindPhoneCodeType(int loginType) {
        // Stored first so setLoginPageType below receives the new value.
        this.loginType = loginType;

        if (accountInputLayout != null) {
            accountInputLayout.setPhoneMode();
            accountInputLayout.setLoginPageType(loginType);
        }

        if (passwordInputLayout != null) {
            passwordInputLayout.setCaptchaMode();
        }

        if (accountEditText != null) {
            accountEditText.setHint(
                    ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_phone"));

            accountEditText.setText(null);
        }

        if (passwordEditText != null) {
            passwordEditText.setHint(
                    ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint"));

            passwordEditText.setText(null);
        }

        // SDK用户协议
        ViewUtils.setViewVisibility(protocolView, View.INVISIBLE);

        // Read once and given to the captcha button without an SMS listener.
        LoginCallback loginCallback = getLoginPageCallback();

        if (captchaButton != null) {
            captchaButton.setup(this, loginCallback, null);
        }

        // 登陆按钮
        if (loginButton != null) {
            // The button shows the bind text in this mode, replacing the default label from
            // initViews.
            int bindButtonTextResId = ResourceIds.getResourceId("string", "mumu_sdk_user_center_bind");

            loginButton.setText(bindButtonTextResId);
        }

        if (loginOptionView != null) {
            // Removes all compound drawables from the first option in this mode.
            loginOptionView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Called with the current account text when the forgot-password link is tapped.
     */
    public interface ForgetPswListener {
        void onForgetPsw(String account);
    }
}
