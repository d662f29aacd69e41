/*
 * Presents the phone-binding step of a login flow, reusing the SMS login layout with a skip
 * option. onCreateView reads the login type and ticket from the arguments, then builds the view
 * once and keeps it in rootView. The input layout sends the requests and calls back into
 * onLoginResult, onAccountLoginResult and onVerifyResult. A successful envelope from either result
 * goes through proceedWithLoginEnvelope to UserIdFragment, with a toast chosen by
 * showBindResultTip. The title back arrow and the system back key both leave through openNextPage,
 * and login type 5 changes the page type, report action ids and back destination.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginCallback;
import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;

// 绑定手机号
public class BindPhoneFragment2 extends LoginBaseFragment implements FragmentBackHandler {
    // 登录方式
    private int loginType = 0;

    /**
     * Read from the "ticket" argument in onCreateView and passed to loginByToken by the skip
     * button; it stays null when the fragment has no arguments.
     */
    private String ticket = null;

    /**
     * Built on the first onCreateView and reused afterwards, so the input layout and its listeners
     * are created only once per fragment instance.
     */
    private View rootView = null;
    private MuMuLoginInputLayout loginInputLayout = null;


    /**
     * Inflates the SMS login layout and wires the title bar and input layout. It returns null if
     * the inflater or container is missing, and onCreateView then hands back null. It also stores
     * loginInputLayout, which onViewCreated and the result callbacks rely on.
     */
    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }

        View view = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_sms_login"), container, false);
        if(view == null){
            return null;
        }


        // 头部标题
        TitleBarView2 titleBarView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));

        loginInputLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_login_input_layout"));

        // 点击隐藏键盘
        ViewUtils.setClickListener(view, new ViewUtils.ClickAction() {
            @Override
            public void perform() {
                View focusView = view.findFocus();
                if (focusView instanceof TextView) {
                    ViewUtils.hideKeyboard(((TextView) focusView));
                }
            }
        });
        if(titleBarView != null){
            titleBarView.setTitles(ResourceIds.getResourceId("string", "mumu_sdk_bind_phone"), ResourceIds.getResourceId
                ("drawable", "mumu_sdk_icon_bind_phone"), -1, -1);

            // Closing cancels the whole login through the login manager, passing the host
            // activity, when a manager is set.
            titleBarView.setCloseListener(new ViewUtils.ClickAction() {
                @Override
                public void perform() {
                    LoginCallback callback = getLoginManager();
                    if(callback != null) {
                        callback.onCancel(mAc);
                    }
                    showToast("关闭按钮");
                }
            });

            titleBarView.setBackListener(new ViewUtils.ClickAction() {
                @Override
                public void perform() {
                    openNextPage();
                }
            });

        }

        if(loginInputLayout != null) {
            // Skipping gives up the bind and logs in directly with the ticket received in the
            // arguments.
            loginInputLayout.setOptionButtons(ResourceIds.getResourceId("string", "mumu_sdk_skip"), -1, new MuMuSdkLoginOptionTv
                .OptionCallback() {
                @Override
                public void onClick() {
                    showToast("跳过绑定");

                    loginByToken(ticket);
                }
            }, null);
            loginInputLayout.setLoginPageView(this);
            // Passes the page type from getPageType, 7 or 8, so the layout knows which flow it
            // serves.
            loginInputLayout.setWechatBindPhoneCodeType(getPageType());
        }
        return view;

    }


    /**
     * Opens UserIdFragment with the envelope. The user id from this page's arguments is only a
     * fallback, used when the response uid is 0: argument 42 with response uid 0 sends 42, while
     * response uid 57 sends 57. For login type 3 right after a phone bind, a nonzero argument id
     * that differs from a nonzero response uid also records the login_wechat_success event.
     */
    private void proceedWithLoginEnvelope(UserSession envelope, boolean afterBindPhone) {
        int userId = 0;
        Bundle pageArguments = getArguments();
        if (pageArguments != null) {
            userId = pageArguments.getInt("user_id");
        }
        int responseUserId = envelope.uid;
        if (loginType == 3 && afterBindPhone
            && userId != 0 && responseUserId != 0 && userId != responseUserId) {
            Analytics.track("login_wechat_success");
        }
        Fragment userIdFragment = new UserIdFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("login_envelope", envelope);
        if (responseUserId != 0) {
            arguments.putInt("user_id", responseUserId);
        } else {
            arguments.putInt("user_id", userId);
        }
        arguments.putInt(FROM_KEY, getPageType());
        arguments.putInt(LOGIN_FROM_KEY, loginType);
        arguments.putBoolean(IS_BIND_PHONE_KEY, afterBindPhone);
        userIdFragment.setArguments(arguments);

        BaseActivity activity = getBaseActivityApi();
        if (activity != null) {
            activity.showFragment(userIdFragment, mAc);
        }
        // The first flag is inverted, so a result from onLoginResult, where no bind was just done,
        // counts as justBindPhone.
        showBindResultTip(!afterBindPhone, envelope.setPsw);
    }

    /**
     * Picks one of four string resources on the UI thread. Both flags give
     * mumu_sdk_login_bind_withhold_tips and justBindPhone alone gives the phone-and-password tip.
     * isSetPsw alone gives bind_success, and neither gives the password tip shown after binding.
     * Nothing is shown when mAc is null.
     */
    private void showBindResultTip(final boolean justBindPhone, final boolean isSetPsw) {
        if (mAc != null) {
            mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (justBindPhone || isSetPsw) {
                        if (justBindPhone) {
                            if (isSetPsw) {
                                ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_bind_withhold_tips"));
                            } else {
                                ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_bind_phone_and_psw_tips"));
                            }
                        } else {
                            ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_bind_success"));
                        }
                    } else {
                        ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_login_bind_psw_tips_after_bind_phone"));
                    }
                }
            });
        }
    }


    /**
     * Login type 5 goes to RegisterFragment and every other type goes to the account login page,
     * LoginFragment.
     * Both slide in from the left and carry the page type and login type.
     */
    private void openNextPage() {
        Bundle arguments = new Bundle();
        arguments.putInt(FROM_KEY, getPageType());
        arguments.putInt(LOGIN_FROM_KEY, loginType);
        BaseActivity activity = getBaseActivityApi();
        if (loginType == 5) {
            Fragment idIdentifyFragment = new RegisterFragment();
            idIdentifyFragment.setArguments(arguments);
            if (activity != null) {
                activity.showFragmentFromLeft(idIdentifyFragment, mAc);
            }
        } else {
            Fragment accountLoginFragment = new LoginFragment();
            accountLoginFragment.setArguments(arguments);
            if (mAc != null) {
                activity.showFragmentFromLeft(accountLoginFragment, mAc);
            }
        }
    }

    /**
     * Login type 5 counts as pay-password mode, which decides the page type and the report action
     * ids.
     */
    private boolean isPayPswMode() {
        return loginType == 5;
    }

    /**
     * Handles the result of a direct login. It clears the loading state, then either forwards the
     * envelope or toasts the message on the UI thread and reports the failure. The action id is 13
     * in pay-password mode and 14 otherwise.
     */
    @Override
    public void onLoginResult(final UserSession envelope, final int code, final String message) {
        if(loginInputLayout != null) {
            loginInputLayout.setLoading(false);
        }
        int actionId = isPayPswMode() ? 13 : 14;
        if (envelope != null) {
            proceedWithLoginEnvelope(envelope, false);
            reportStatus(actionId, false);
        } else {
            if (mAc != null) {
                mAc.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(message);
                    }
                });
            }
            reportResult(actionId, code, message, false);
        }
    }

    /**
     * Handles the result of the bind-phone login. For login type 3 it records success or failure
     * of the bind before branching. Failures show the message inside the input layout rather than
     * as a toast. The action id is 9 in pay-password mode and 10 otherwise.
     */
    @Override
    public void onAccountLoginResult(final UserSession envelope, final String phone, final int code, final String message) {

        if(loginInputLayout != null) {
            loginInputLayout.setLoading(false);
        }
        if (loginType == 3) {
            Analytics.track(envelope != null ? "login_wechat_bind_success" : "login_wechat_bind_fail");
        }
        int actionId = isPayPswMode() ? 9 : 10;
        if (envelope != null) {
            proceedWithLoginEnvelope(envelope, true);
            reportStatus(actionId, false);
        } else {
            if(loginInputLayout != null) {
                loginInputLayout.showError(message);
            }
            reportResult(actionId, code, message, false);
        }
    }



    /**
     * The input layout always gets the send status and message. The extra toast is posted through
     * the UI handler only when the code was sent and a handler exists.
     */
    @Override
    public void onVerifyResult(final boolean sendStatus, final String message) {
        if(loginInputLayout != null){
            loginInputLayout.showErrorTip(sendStatus, message);
        }

        if(sendStatus){
            Handler handler = getUiHandler();
            if(handler != null){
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
        if(isPayPswMode()){
            return 7;
        }
        return 8;
    }

    /**
     * Consumes the back key and leaves through openNextPage instead of popping this fragment.
     */
    @Override
    public boolean onBackPressed() {
        openNextPage();
        return true;
    }

    /**
     * Arguments are reread on every call, so loginType and ticket follow the latest arguments even
     * when the cached view is reused.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            loginType = arguments.getInt(LOGIN_FROM_KEY, 0);

            ticket = arguments.getString("ticket");
        }
        // A reused view may still be attached to its previous container. Ending its pending
        // transition and removing it lets the framework attach it again without a parent conflict.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup groupView = (ViewGroup) parent;
                groupView.endViewTransition(rootView);
                groupView.removeView(rootView);
            }
        } else {
            // Any exception while building the view is logged. rootView then stays null and null
            // is returned, so the next call tries again.
            try {
                rootView = createContentView(inflater, container);

            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding waits until the view exists, and the page-enter report follows it.
        if(loginInputLayout != null){
            loginInputLayout.bindLoginPage(this);
        }

        reportPageEnter();
    }
}
