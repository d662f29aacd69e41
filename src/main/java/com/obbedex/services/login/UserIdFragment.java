/*
 * Shows the account id after a quick sign-up and lets the user copy it or log in with the session
 * passed in the arguments. onCreateView reads login_envelope, user_id and bind_type from the
 * arguments. The id text, the copy action and login all need that envelope; without it the login
 * click does nothing. loginWithEnvelope starts a new thread that hands the stored session straight
 * to an ApiCallback's onFinish, so no new request is made here. System back and the title-bar back
 * both go through returnToLoginPages.
 */
package com.obbedex.services.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class UserIdFragment extends BaseFragment implements FragmentBackHandler {
    protected View rootView;
    private MuMuLoadingButton loginButton;
    /**
     * Defaults to -1 when the arguments give no bind_type. Only the value 4 changes behaviour,
     * adding the login_wechat_success and login_wechat_fail events.
     */
    private int bindType = -1;

    private void loginWithEnvelope(final UserSession loginEnvelope) {
        // Each click on the login button starts a new thread that runs the callback below.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The callback gets the already obtained session through onFinish rather than from
                // a network call, and its overridden hooks do the verify, success and error work.
                new ApiCallback<UserSession>(mAc) {
                    @Override
                    protected String handleVerify(UserSession response) {
                        // The phone number is the current user's mobile only when one is bound,
                        // otherwise it stays empty. It goes with the response to
                        // LoginEvents.verify, whose result this method returns.
                        UserInfo2 userInfo = AccountManager.getCurrentUser();
                        String phoneNumber = "";
                        if (null != userInfo) {
                            if (userInfo.isBindMobile()) {
                                phoneNumber = userInfo.getMobile();
                            }
                        }
                        return LoginEvents.verify(getActivity(), phoneNumber, response);
                    }

                    @Override
                    public void onSuccess(UserSession loginEnvelope) {
                        // 登录返回手机号
                        String phoneNumber = "";
                        UserInfo2 userInfo = AccountManager.getCurrentUser();
                        if (null != userInfo) {
                            if (userInfo.isBindMobile()) {
                                phoneNumber = userInfo.getMobile();
                            }
                        }

                        // Web URLs from the session are stored before success is reported.
                        SdkPreferences.saveWebUrls(loginEnvelope);

                        // The success event is keyed by the session's game uid, not by the account
                        // id shown on this page.
                        Analytics.trackForGame(loginEnvelope.gameUid, "login_success_sign");

                        if (bindType == 4) {
                            Analytics.track("login_wechat_success");
                        }

                        // Final hand-off to LoginEvents with the activity, the phone number (empty
                        // if none is bound) and the session.
                        LoginEvents.onLoginSuccess(mAc, phoneNumber, loginEnvelope);
                    }

                    @Override
                    public void onError(int code, final String message) {
                        if (bindType == 4) {
                            Analytics.track("login_wechat_fail");
                        }

                        // The error text is shown as received, after the optional WeChat failure
                        // event.
                        ToastUtils.show(getActivity(), message);
                    }
                }.onFinish(loginEnvelope);
            }
        }.start();
    }

    /**
     * 重新回到多登录方式页面
     */
    private void returnToLoginPages() {
        // The inclusive pop for SignUpQuicklyFragment runs before the non-inclusive pop for
        // SignInUpFragment. Nothing happens if the fragment has no base activity.
        BaseActivity activity = getBaseActivityApi();
        if (null != activity) {
            activity.popFragmentInclusive("SignUpQuicklyFragment", mAc);
            activity.popFragmentNonInclusive("SignInUpFragment", mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        returnToLoginPages();
        // Always returns true after its own navigation, so the press counts as handled whatever
        // returnToLoginPages managed to do.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = LayoutInflater.from(getContext()).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_user_id"), container, false);
            final TitleBarView titleBarView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
            // 设置标题栏返回按钮
            titleBarView.showBackNewTitle(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    returnToLoginPages();
                }
            }, getString(ResourceIds.getResourceId("string", "mumu_sdk_sign_up_success")));
            // 设置关闭按钮
            titleBarView.setCloseClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    BaseActivity activity = getBaseActivityApi();
                    if (null != activity) {
                        activity.cancelLogin(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_cancel")), mAc);
                    }
                    mAc.finish();
                }
            });
            if (AppFlags.shouldHideCloseButton()) {
                titleBarView.hideCloseButton();
            }
            TextView userIdView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_user_id"));
            final UserSession loginEnvelope;
            // Stays 0 without arguments; getInt also gives 0 when user_id is missing, so the id
            // would read as "0".
            int userId = 0;
            Bundle bundle = getArguments();
            if (null == bundle) {
                loginEnvelope = null;
            } else {
                loginEnvelope = (UserSession) bundle.getSerializable("login_envelope");
                userId = bundle.getInt("user_id");
                bindType = bundle.getInt("bind_type", -1);
            }
            // Without an envelope the id text and the copy action are never set up.
            if (null != loginEnvelope) {
                final String userIdText = Integer.toString(userId);
                userIdView.setText(getString(ResourceIds.getResourceId("string", "mumu_sdk_user_id_is")) + userIdText);
                rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_copy_view")).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        ClipboardManager clipboardManager = (ClipboardManager) mAc.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clipboard gets only the digits, e.g. "1024" under the label "ID",
                        // without the localized prefix shown on screen.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("ID", userIdText));
                        ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_copy_user_id_success"));
                    }
                });
            }
            loginButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
            loginButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_one_key_login"));
            loginButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (null != loginEnvelope) {
                        loginWithEnvelope(loginEnvelope);
                    }
                }
            });

        } else {
            // Detaches the reused view from its previous parent so it can be attached again.
            ViewGroup p = (ViewGroup) this.rootView.getParent();
            if (p != null) {
                p.endViewTransition(this.rootView);
                p.removeView(this.rootView);
            }
        }

        return this.rootView;
    }
}
