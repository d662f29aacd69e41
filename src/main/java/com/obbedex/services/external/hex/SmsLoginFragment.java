/*
 * Shows the phone-and-SMS-code login page and starts the login chain when a code is entered. The
 * input layout calls onSmsCodeResult, which runs LoginEvents.prepareLogin with a SmsLoginCallback.
 * That callback sends smsLogin, and SmsVerifyCallback then finishes the login or sends errors back
 * through notifyError. The inflated root view is cached and reused across onCreateView calls.
 * onViewCreated then rebinds the back button from the login manager's back depth and prefills a
 * shared mobile number once.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.login.LoginCallback;
import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;

public class SmsLoginFragment extends LoginBaseFragment implements FragmentBackHandler {
    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private MuMuLoginInputLayout inputLayout = null;

    /**
     * Returns null when there is no inflater or container, so rootView stays null and the next
     * onCreateView tries to inflate again.
     */
    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) return null;

        View view = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_sms_login"), container, false);
        if (view == null) return null;

        titleBar = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        inputLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_login_input_layout"));

        // A tap on the page hides the keyboard of whatever TextView holds focus.
        ViewUtils.setClickListener(view, new ViewUtils.ClickAction() {
            @Override
            public void perform() {
                View focus = view.findFocus();
                if (focus instanceof TextView) ViewUtils.hideKeyboard((TextView) focus);
            }
        });

        if (titleBar != null) {
            titleBar.setTitles(ResourceIds.getResourceId("string", "mumu_sdk_sign_in_with_phone"), ResourceIds.getResourceId("drawable", "mumu_sdk_logo2"), -1, -1);
            titleBar.setCloseListener(new ViewUtils.ClickAction() {
                @Override
                public void perform() {
                    LoginCallback loginManager = getLoginManager();
                    if (loginManager != null) loginManager.onCancel(mAc);
                    showToast("关闭按钮");
                }
            });
            // In single-login mode the close button is hidden, so the page can't be cancelled from
            // the title bar.
            if (AppFlags.isSingleLoginMode()) {
                titleBar.hideCloseButton();
            }
        }

        if (inputLayout != null) {
            inputLayout.setLoginPageView(this);
            inputLayout.setSmsCodeType(null);

            int otherOption = ResourceIds.getResourceId("string", "mumu_sdk_share_login_other_tip");
            int optionContent = ResourceIds.getResourceId("string", "mumu_sdk_psw_register");

            MuMuSdkLoginOptionTv.OptionCallback registerCallback = new MuMuSdkLoginOptionTv.OptionCallback() {
                @Override
                public void onClick() {
                    openIdRegister();
                    showToast("ID注册");
                }
            };
            // When ID registration is disabled, the register option gets a null callback and -1 in
            // place of its text id.
            if (AppFlags.isIdRegisterDisabled()) {
                registerCallback = null;
                optionContent = -1;
            }

            inputLayout.setOptionButtons(otherOption, optionContent, new MuMuSdkLoginOptionTv.OptionCallback() {
                @Override
                public void onClick() {
                    openOtherLogin();
                    showToast("其他登录方式");
                }
            }, registerCallback);
        }

        return view;
    }

    /**
     * Shows the tip only for an account that has register set and setPsw unset, and only while mAc
     * exists. The toast is posted to the UI thread so the network callbacks can call this
     * directly.
     */
    void showWithholdPswTip(UserSession info) {
        if (info == null || !info.register || info.setPsw || mAc == null) return;

        mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_bind_withhold_psw_tips"));
            }
        });
    }

    private void openShareLogin() {
        Bundle args = new Bundle();
        args.putInt(FROM_KEY, getPageType());
        Fragment f = new ShareLoginFragment();
        f.setArguments(args);
        entryWhenBack(f);
    }

    private void openOtherLogin() {
        Bundle args = new Bundle();
        args.putInt(FROM_KEY, getPageType());
        Fragment f = new LoginFragment();
        f.setArguments(args);
        entry(f);
    }

    private void openIdRegister() {
        Bundle args = new Bundle();
        args.putInt(FROM_KEY, getPageType());
        Fragment f = new RegisterFragment();
        f.setArguments(args);
        entry(f);
    }

    /**
     * Runs the base handling first, then puts the same message under the inputs.
     */
    @Override
    public void notifyError(int code, String msg, boolean report) {
        super.notifyError(code, msg, report);
        if (inputLayout != null) inputLayout.showError(msg);
    }

    @Override
    public void onSmsCodeResult(String account, String code, boolean report) {
        // Falls back to getActivity when mAc is null. When neither exists, the code result is
        // dropped and no login starts.
        Activity ac = mAc != null ? mAc : getActivity();
        if (ac != null) {
            LoginEvents.prepareLogin(ac, new SmsLoginCallback(this, account, code, ac, report));
        }
    }

    /**
     * The tip is always updated. The "code sent" toast goes through the UI handler only on
     * success, and it is skipped when that handler is null.
     */
    @Override
    public void onVerifyResult(boolean success, String msg) {
        if (inputLayout != null) inputLayout.showErrorTip(success, msg);
        if (success) {
            Handler handler = getUiHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("验证码已发送");
                    }
                });
            }
        }
    }

    @Override
    public int getPageType() {
        // Sent as FROM_KEY in each page this screen opens.
        return 1;
    }

    /**
     * Always returns true, so the host never handles back itself. Single-login mode ignores it.
     * Otherwise, a back depth above zero, for example 2, opens the share-login page, zero cancels
     * the login, and a missing manager does nothing.
     */
    @Override
    public boolean onBackPressed() {
        if (!AppFlags.isSingleLoginMode()) {
            LoginCallback loginManager = getLoginManager();
            if (loginManager == null) return true;

            if (loginManager.getBackDepth() > 0) {
                openShareLogin();
            } else {
                loginManager.onCancel(mAc);
            }
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view is detached from its old parent and returned without rebuilding. Inflation
        // errors are only logged, and then null is returned.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).endViewTransition(rootView);
                ((ViewGroup) parent).removeView(rootView);
            }
        } else {
            try {
                rootView = inflateView(inflater, container);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (inputLayout != null) inputLayout.disableEditorAction();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (titleBar != null) {
            int depth = 0;
            LoginCallback loginManager = getLoginManager();
            if (loginManager != null) depth = loginManager.getBackDepth();

            // The back button is wired only when the login manager reports a back depth above
            // zero; otherwise its listener is cleared.
            if (depth > 0) {
                if (AppFlags.isSingleLoginMode()) titleBar.hideCloseButton();
                titleBar.setBackListener(new ViewUtils.ClickAction() {
                    @Override
                    public void perform() {
                        openShareLogin();
                    }
                });
            } else {
                titleBar.setBackListener(null);
            }
        }

        if (inputLayout != null) {
            Bundle args = getArguments();
            if (args != null) {
                String mobile = args.getString(BaseFragment.EXTRA_SHARED_PAGE_MOBILE);
                if (mobile != null && !mobile.isEmpty()) {
                    inputLayout.setAccountText(mobile);
                    // The shared mobile is removed after it is applied, so when the cached view is
                    // created again it does not overwrite what the user has typed.
                    args.remove(BaseFragment.EXTRA_SHARED_PAGE_MOBILE);
                }
            }
            inputLayout.bindLoginPage(this);
        }
        reportPageEnter();
    }
}
