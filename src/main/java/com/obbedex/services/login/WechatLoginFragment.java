/*
 * Shows a QR code for scan-based login, account binding or identity verification, picked by the
 * "from" argument, and then polls the server until the scan has a result. onCreateView reads the
 * arguments and inflates the view once. bindViews wires the title bar for the mode, and
 * dispatchRequest fetches a code. showQrcode stores the returned ticket, loads the image and
 * starts scheduleRetry, which waits five seconds off the UI thread and then runs poll back on it.
 * Each result code 1302 loops back into scheduleRetry; any other result ends in a success screen
 * and navigation, or in an error display.
 */
package com.obbedex.services.login;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.AnalyticsTracker;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.BindPhoneFragment;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.PasswordChangeFragment;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.StatisticsTracker;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserInfo3;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.external.hex.WechatPayResponse;
import com.obbedex.services.external.hex.WechatVerifyResponse;
import com.obbedex.services.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * The "from" argument maps onto these values. Any other value, including the default 0, takes
     * the default branches, which in bindViews, dispatchRequest and poll run the login flow.
     */
    private static final int MODE_LOGIN = 1;
    private static final int MODE_BIND = 2;
    private static final int MODE_VERIFY = 3;

    /**
     * Kept across onCreateView calls, so a returning fragment reuses the same view and its running
     * poll cycle instead of inflating and requesting again.
     */
    protected View rootView;
    private int mode;

    private TextView tipView;
    private ImageView qrcodeView;
    private View loadingLayout;
    private ImageView resultView;
    private TextView refreshView;
    /**
     * Set only by showQrcode from a server response and sent with every poll. It starts empty, and
     * scheduleRetry turns an empty ticket into an error, so polling never starts before a code has
     * been shown.
     */
    private String ticket = "";
    /**
     * Read from "verify_type" with "" as default. In verify mode it picks the title, the request
     * parameter and the next fragment; only "psw_change", "mobi_bind" and "pay_psw_change" get
     * their own handling.
     */
    private String verifyType;
    /**
     * Passed on under FROM_TAG to the fragment opened after a successful verification.
     */
    private String fromTag;

    /**
     * Must run after mode and verifyType are read from the arguments, because the title and the
     * tip depend on them. View ids are resolved by name through ResourceIds.
     */
    private void bindViews(View view) {
        qrcodeView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wechat_qrcode_view"));
        tipView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wechat_login_tip"));
        loadingLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wechat_loading_layout"));
        resultView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wechat_result_view"));
        refreshView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wechat_refresh_view"));
        TitleBarView titleBarView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));

        int titleId = 0;
        // The login branch wires its own close handler instead of calling setupTitleBar, because
        // here closing must report a cancelled login before the activity finishes.
        switch (mode) {
            default:
                titleId = ResourceIds.getResourceId("string", "mumu_sdk_sign_in_with_wechat");
                titleBarView.showBackTitle(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                }, getString(titleId));
                if (AppFlags.shouldHideCloseButton()) {
                    titleBarView.hideCloseButton();
                }

                titleBarView.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity baseActivity = getBaseActivityApi();
                        if (baseActivity != null) {
                            // The cancellation is reported only when a base activity exists, but
                            // the activity is finished either way.
                            baseActivity.cancelLogin(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_cancel")), mAc);
                        }
                        mAc.finish();
                    }
                });

                Analytics.track("login_wechat_page");
                break;
            case MODE_VERIFY:
                titleId = ResourceIds.getResourceId("string", "mumu_sdk_user_center_wechat_verify");
                // The title starts as the generic verify string and is replaced only for the three
                // known types; any other value keeps the generic title.
                switch (verifyType) {
                    case "psw_change":
                        titleId = ResourceIds.getResourceId("string", "mumu_sdk_user_center_set_pw_title");
                        break;
                    case "mobi_bind":
                        titleId = ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_bind_phone");
                        break;

                    case "pay_psw_change":
                        // The title depends on whether the stored user info says a pay password is
                        // already set; missing user info falls to the else string.
                        UserInfo3 user = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                        if (user != null && user.isSetPayPsw()) {
                            titleId = ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_pay_password");
                        } else {
                            titleId = ResourceIds.getResourceId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content");
                        }
                        break;
                }
                // setupTitleBar finds the title bar through rootView, so rootView must already be
                // assigned, which onCreateView does before calling bindViews.
                setupTitleBar(titleId);
                break;
            case MODE_BIND:
                titleId = ResourceIds.getResourceId("string", "mumu_sdk_user_center_wechat_title");
                setupTitleBar(titleId);
                break;
        }
        updateTipText();

        // setCompoundDrawables draws the drawable with its current bounds, so setBounds must come
        // first, or the icon would not show at the intended size.
        Drawable drawable = getResources().getDrawable(ResourceIds.getResourceId("drawable", "mumu_sdk_wechat_qrcode_refresh"));
        int iconSize = getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_login_wechat_refresh_size"));
        drawable.setBounds(0, 0, iconSize, iconSize);
        refreshView.setCompoundDrawables(drawable, null, null, null);

        // Refresh restores the mode's tip and starts a new cycle; a new code replaces ticket once
        // it arrives.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTipText();
                dispatchRequest();
            }
        });
    }

    /**
     * Starts each cycle. Every request path ends in showQrcode or in the load-failed state.
     */
    private void dispatchRequest() {
        switch (mode) {
            default:
                startWechatAuth();
                break;
            case MODE_BIND:
                requestQrcode();
                break;
            case MODE_VERIFY:
                verifyWithTicket();
                break;
        }
    }

    /**
     * 扫码绑定使用这个接口，先获取二维码，然后轮询绑定结果（handleBindWechatResult），直到绑定失败或成功
     */
    private void requestQrcode() {
        // Binding needs the signed-in user's token. Without an attached activity or a current
        // user, the fragment shows the load-failed state at once and reports the failure.
        UserInfo2 user = AccountManager.getCurrentUser();
        if (getActivity() == null || user == null) {
            showLoadFailed();
            StatisticsTracker.reportQrcodeResult(false, "当前页面已经销毁");
            return;
        }
        showLoading();
        ApiClient.getInstance().getBindQrcode(user.getToken(), new ApiCallback<WechatPayResponse>(getActivity()) {
            @Override
            public void onSuccess(WechatPayResponse response) {
                StatisticsTracker.trackEvent("", "");
                showQrcode(response);
            }

            @Override
            public void onError(int code, String msg) {
                showLoadFailed();
                StatisticsTracker.reportQrcodeResult(false, msg);
            }
        });
    }

    /**
     * 登录使用这个接口
     */
    private void startWechatAuth() {
        // Login runs in two async steps: LoginEvents.prepareLogin, then the login QR request once
        // onReady fires.
        if (getActivity() == null) {
            StatisticsTracker.reportQrcodeResult(false, "当前页面已经销毁");
            showLoadFailed();
            return;
        }
        showLoading();
        LoginEvents.prepareLogin(getActivity(), new LoginEvents.LoginCallback() {
            @Override
            public void onFailed(int errorCode, String message) {
                // Preparation failures go through handleError, so code 1301 shows the warning icon
                // rather than the failure icon.
                handleError(message, errorCode);
            }

            @Override
            public void onReady(String token) {
                // Checked again because the fragment may have been detached while prepareLogin was
                // running.
                if (getActivity() == null) {
                    StatisticsTracker.reportQrcodeResult(false, "当前页面已经销毁");
                    showLoadFailed();
                    return;
                }
                ApiClient.getInstance().getLoginQrcode(new ApiCallback<WechatPayResponse>(getActivity()) {
                    @Override
                    public void onSuccess(WechatPayResponse response) {
                        showQrcode(response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showLoadFailed();
                        StatisticsTracker.reportQrcodeResult(false, message);
                    }
                });
            }
        });
    }

    /**
     * 设置密码、修改密码、绑定手机号使用这个接口，由verifyType区分
     */
    private void verifyWithTicket() {
        UserInfo2 user = AccountManager.getCurrentUser();
        // Verification also requires a non-empty verifyType; an empty one ends in the load-failed
        // state, like a detached page.
        if (getActivity() == null || user == null || verifyType.isEmpty()) {
            StatisticsTracker.reportQrcodeResult(false, "当前页面已经销毁");
            showLoadFailed();
            return;
        }
        showLoading();
        ApiClient.getInstance().getVerifyQrcode(user.getToken(), verifyType, new ApiCallback<WechatPayResponse>(getActivity()) {
            @Override
            public void onSuccess(WechatPayResponse response) {
                showQrcode(response);
            }

            @Override
            public void onError(int code, String msg) {
                showLoadFailed();
                StatisticsTracker.reportQrcodeResult(false, msg);
            }
        });
    }

    /**
     * Bind mode pops the stack back through "IdentifyUserFragment" inclusive. Other modes pop one
     * fragment or finish the activity. Nothing happens without a base activity.
     */
    private void goBack() {
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            if (mode == MODE_BIND) {
                baseActivity.popFragmentInclusive("IdentifyUserFragment", mAc);
            } else {
                baseActivity.popFragmentOrFinish(mAc);
            }
        }
    }

    /**
     * The spinner is hidden first. If the response has no URL or ticket, or the fragment is
     * detached, the method returns without loading an image or starting a poll.
     */
    private void showQrcode(WechatPayResponse response) {
        hideLoading();

        String qrcodeUrl = response.getQrcodeUrl();
        String ticket = response.getWechatTicket();
        if (qrcodeUrl == null || ticket == null || getActivity() == null) {
            return;
        }
        // Stored only after both values are checked, so every poll uses the ticket that belongs to
        // the displayed code.
        this.ticket = ticket;

        new ImageLoader(getActivity()).load(qrcodeUrl, new ImageLoader.LoadCallback() {
            @Override
            public void onFailed() {
                showLoadFailed();
                StatisticsTracker.reportQrcodeResult(false, "");
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                // Polling starts only after the image is on screen. The tip is reset, which clears
                // any earlier error text, and a successful load is reported.
                qrcodeView.setImageBitmap(bitmap);
                updateTipText();
                scheduleRetry();
                StatisticsTracker.reportQrcodeResult(true, "");
            }
        });
    }

    /**
     * Each call schedules exactly one poll. Every 1302 response calls this again, so checks repeat
     * about every five seconds until a different result or an error arrives.
     */
    private void scheduleRetry() {
        if (ticket.isEmpty()) {
            handleError(null, -1);
            return;
        }
        // A new plain thread per cycle does the waiting, so the UI thread is never blocked by the
        // sleep.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: code shown at t=0, first check at about 5 s, second at about 10 s
                    // plus the first request's round trip.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.error(e);
                }
                // the next poll and its error display touch views: back on the UI thread
                ApiClient.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        poll();
                    }
                });
            }
        }).start();

    }

    /**
     * Picks the same mode branches as dispatchRequest. A detached fragment ends polling through
     * handleError instead of sending a request.
     */
    private void poll() {
        if (getActivity() == null) {
            handleError(null, -1);
            return;
        }

        switch (mode) {
            default:
                requestWechatLogin();
                break;
            case MODE_BIND:
                requestBindWechat();
                break;
            case MODE_VERIFY:
                requestWechatVerify();
                break;
        }
    }

    private void requestWechatLogin() {
        // Polls with the stored ticket; no user token is sent, since the user is not yet logged
        // in.
        ApiClient.getInstance().checkLoginResult(ticket, new ApiCallback<UserSession>(getActivity()) {
            @Override
            protected String handleVerify(UserSession data) {
                // handleVerify runs LoginEvents.verify on the session before onSuccess, and its
                // string result goes back to ApiCallback. Auth success is tracked at that point.
                Analytics.track("login_wechat_auth_success");
                return LoginEvents.verify(getActivity(), "", data);
            }

            @Override
            public void onSuccess(UserSession data) {
                handleLoginResult(data);
            }

            @Override
            public void onError(int code, String msg) {
                Analytics.track("login_wechat_auth_fail");
                Analytics.track("login_wechat_fail");
                handleError(msg, code);
            }
        });
    }

    /**
     * 1302 schedules another poll. 3002 leads to mobile binding. Every other code is treated as a
     * finished login: success is shown, web URLs are saved and LoginEvents.onLoginSuccess runs.
     */
    private void handleLoginResult(UserSession session) {
        switch (session.code) {
            case 1302:
                if (getActivity() != null) {
                    // The next poll is started through the activity's UI thread. If the activity
                    // is gone, no retry is scheduled and polling simply stops.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scheduleRetry();
                        }
                    });
                }
                break;
            case 3002:
                Analytics.track("login_wechat_auth_success");
                navigateToBindMobile(session);
                break;
            default:
                Analytics.track("login_wechat_auth_success");
                Analytics.track("login_wechat_success");
                showSuccess(session.msg);
                SdkPreferences.saveWebUrls(session);
                LoginEvents.onLoginSuccess(mAc, "", session);
                break;
        }
    }

    private void requestWechatVerify() {
        UserInfo2 user = AccountManager.getCurrentUser();
        if (getActivity() == null || user == null) {
            handleError(null, -1);
            return;
        }

        // Verification polls send the user's token together with the ticket of the displayed code.
        ApiClient.getInstance().checkVerifyResult(user.getToken(), ticket, new ApiCallback<WechatVerifyResponse>(getActivity()) {
            @Override
            public void onSuccess(WechatVerifyResponse response) {
                handleVerifyResult(response);
            }

            @Override
            public void onError(int code, String msg) {
                handleError(msg, code);
            }
        });
    }

    /**
     * Any code other than 1302 counts as verified. The next fragment is chosen by verifyType and
     * gets the response's wechatTicket under "ticket". An unknown verifyType shows success but
     * opens nothing.
     */
    private void handleVerifyResult(WechatVerifyResponse response) {
        if (response.code == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scheduleRetry();
                    }
                });
            }
        } else {
            showSuccess(response.msg);
            Bundle bundle = new Bundle();
            bundle.putString(BaseFragment.FROM_TAG, fromTag);
            Fragment fragment;
            // Looked up once; the password branches use it to choose between the "modify" and
            // "set" titles.
            UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
            switch (verifyType) {
                case "mobi_bind":
                    fragment = new BindPhoneFragment();
                    // Uses bind_type 2 and theme 2, while the login-time binding in
                    // navigateToBindMobile uses bind_type 4 and theme 1.
                    bundle.putInt("bind_type", 2);
                    bundle.putInt("theme", 2);
                    bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_bind_phone"));
                    bundle.putString("ticket", response.wechatTicket);
                    fragment.setArguments(bundle);
                    entry(fragment, true, "BindPhoneFragment");
                    break;
                case "psw_change":
                    fragment = new PasswordChangeFragment();
                    bundle.putString("type", "type_update_psw_by_wechat");
                    bundle.putString("ticket", response.wechatTicket);
                    bundle.putInt("theme", 2);
                    if (userInfo != null && userInfo.isSetPsw()) {
                        bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_password"));
                    } else {
                        bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_set_pw_title"));
                    }
                    fragment.setArguments(bundle);
                    entry(fragment, true, "ModifyPswFragment");
                    break;

                case "pay_psw_change":
                    // The pay password case reuses PasswordChangeFragment and the
                    // "ModifyPswFragment" tag; only the "type" value tells it apart from
                    // "psw_change".
                    bundle.putInt("theme", 2);
                    bundle.putString("type", "type_update_pay_psw_wechat");
                    bundle.putString("ticket", response.wechatTicket);
                    if (userInfo != null && userInfo.isSetPayPsw()) {
                        bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_pay_password"));
                    } else {
                        bundle.putInt("center_title_id", ResourceIds.getResourceId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content"));
                    }
                    fragment = new PasswordChangeFragment();
                    fragment.setArguments(bundle);
                    entry(fragment, true, "ModifyPswFragment");
                    break;
            }
        }
    }


    private void requestBindWechat() {
        // Binding polls need the current user's token; without it, or without an activity, polling
        // ends in the failure state.
        UserInfo2 user = AccountManager.getCurrentUser();
        if (getActivity() == null || user == null) {
            handleError(null, -1);
            return;
        }

        ApiClient.getInstance().checkBindResult(user.getToken(), ticket, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onError(int code, String msg) {
                Analytics.track("account_wechat_bind_fail");
                handleError(msg, code);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                handleBindWechatResult(response);
            }
        });
    }

    /**
     * Any code other than 1302 counts as bound. Analytics are tracked, both cached user records
     * get the bind flag, and the stack pops back to "AccountManageFragment", which stays open.
     */
    private void handleBindWechatResult(BaseResponse response) {
        if (response.code == 1302) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scheduleRetry();
                    }
                });
            }
        } else {
            Analytics.track("account_wechat_bind_success");
            showSuccess(response.msg);

            // Two separate stores hold the user: UserInfo2 as the current user, and UserInfo3
            // keyed by the current user id. Each is updated and saved only if present.
            UserInfo2 userInfo = AccountManager.getCurrentUser();
            if (userInfo != null) {
                userInfo.setBindWechat(true);
                AccountManager.getInstance().saveUser(userInfo);
            }
            UserInfo3 user = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
            if (user != null) {
                user.setBindWechat(true);
                AccountManager.getInstance().saveUserInfo(user);
            }
            BaseActivity baseActivity = getBaseActivityApi();
            if (baseActivity != null) {
                baseActivity.popFragmentNonInclusive("AccountManageFragment", mAc);
            }
        }
    }

    /**
     * Code 1301 shows the warning icon with the message as given. Any other code shows the failure
     * icon, with a null message replaced by an empty string in every mode. Example: scheduleRetry
     * with an empty ticket calls handleError(null, -1), which gives the failure icon, an empty tip
     * and a visible refresh button.
     */
    private void handleError(String msg, int code) {
        if (code == 1301) {
            showWarning(msg);
        } else {
            if (msg == null) {
                switch (mode) {
                    default:
                        msg = "";
                        break;
                    case MODE_BIND:
                        msg = "";
                        break;
                    case MODE_VERIFY:
                        msg = "";
                        break;
                }
            }
            showFailure(msg);
        }
    }

    /**
     * Differs from showWarning only in the icon; both leave refresh visible so the user can start
     * a new cycle.
     */
    private void showFailure(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_wechat_login_failed"));
        tipView.setText(msg);
        refreshView.setVisibility(View.VISIBLE);
    }

    private void showWarning(final String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_wechat_login_warn"));
        tipView.setText(msg);
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Refresh is hidden, so a finished flow cannot be restarted from this screen.
     */
    private void showSuccess(String msg) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_wechat_login_success"));
        tipView.setText(msg);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * The tip text is left unchanged while loading; callers reset it themselves where needed.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * Like showFailure but clears the tip, since a failed load has no server message to show.
     */
    private void showLoadFailed() {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceIds.getResourceId("drawable", "mumu_sdk_wechat_login_failed"));
        tipView.setText("");
        refreshView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Used by the bind and verify modes. Close first offers the base activity a pending pay to
     * resume, and finishes the activity only when that returns false or no base activity exists.
     */
    private void setupTitleBar(int titleId) {
        TitleBarView titleBar = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        }, getString(titleId));
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean handled = false;
                BaseActivity baseActivity = getBaseActivityApi();
                if (baseActivity != null) {
                    handled = baseActivity.resumePendingPay(mAc);
                }
                if (!handled) {
                    mAc.finish();
                }
            }
        });
        if (AppFlags.shouldHideCloseButton()) {
            titleBar.hideCloseButton();
        }
    }

    private void navigateToBindMobile(UserSession session) {
        Analytics.track("login_wechat_to_bind_mobile");
        // Reached for login code 3002. Web URLs are saved and success is shown before
        // BindPhoneFragment opens with the session's ticket and uid; the analytics user id is set
        // afterwards.
        SdkPreferences.saveWebUrls(session);
        showSuccess(session.msg);
        String ticket = session.ticket;
        int userId = session.uid;

        Bundle bundle = new Bundle();
        bundle.putInt("theme", 1);
        bundle.putInt("bind_type", 4);
        bundle.putString("ticket", ticket);
        bundle.putInt("user_id", userId);
        Fragment fragment = new BindPhoneFragment();
        fragment.setArguments(bundle);
        entry(fragment, true, "BindPhoneFragment");
        AnalyticsTracker.getInstance().setUserId(String.valueOf(session.uid));
    }

    /**
     * setText gets a string resource id here. MODE_LOGIN and MODE_BIND have their own tips; every
     * other mode gets the verify tip.
     */
    private void updateTipText() {
        switch (mode) {
            case MODE_LOGIN:
                tipView.setText(ResourceIds.getResourceId("string", "mumu_sdk_login_wechat_tip"));
                break;
            case MODE_BIND:
                tipView.setText(ResourceIds.getResourceId("string", "mumu_sdk_bind_wechat_tip"));
                break;
            default:
                tipView.setText(ResourceIds.getResourceId("string", "mumu_sdk_verify_wechat_tip"));
        }
    }

    /**
     * Always returns true, so the host treats back as handled and does no further navigation of
     * its own.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Arguments are re-read on every call, including when the existing view is reused.
        Bundle bundle = getArguments();
        if (bundle != null) {
            /*有三种模式：
            1、扫码登录
            2、扫码绑定
            3、设置密码、修改密码、绑定手机号*/
            mode = bundle.getInt("from", 0);
            verifyType = bundle.getString("verify_type", "");
            fromTag = bundle.getString(BaseFragment.FROM_TAG, "");
        }

        // Only the first call inflates, binds and sends the first request. Later calls, such as a
        // return from the back stack, reuse the view and keep the current ticket and poll cycle.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(
                    ResourceIds.getResourceId("layout", "mumu_sdk_fragment_wechat_login"), container, false);
            bindViews(rootView);
            dispatchRequest();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // Any pending removal transition is ended first, so removeView really detaches the
                // view before it is returned for the new container.
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        try {
            // The page view is sent on every onCreateView; a JSONException from building the
            // params is only logged.
            JSONObject params = new JSONObject();
            params.put("page_type", 3);
            AnalyticsTracker.getInstance().track("LoginPageView", params);
        } catch (JSONException e) {
            Logger.error(e);
        }

        StatisticsTracker.trackPage("微信二维码页面");
        StatisticsTracker.trackEvent("","");

        return rootView;
    }

}
