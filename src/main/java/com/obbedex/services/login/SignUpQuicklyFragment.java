/*
 * Lets a new user sign up by typing a password twice, then hands the new session to a
 * phone-binding page. onCreateView builds the view only once and reuses it on later calls. Text
 * watchers on both inputs call updateSubmitState, so the submit button is enabled only while both
 * fields hold text. A submit click checks that the password is non-empty and matches the
 * confirmation before calling register. register shows loading, sends the password through
 * ApiClient and, on success, pushes BindPhoneFragment with the new ticket and user id.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.AnalyticsTracker;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.external.hex.BindPhoneFragment;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.StatisticsTracker;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view tree is cached in rootView, so the same inputs and listeners are reused each time the
 * fragment's view is recreated.
 */
public class SignUpQuicklyFragment extends BaseFragment {
    /**
     * Set on the first onCreateView and never cleared here; later calls detach it from its old
     * parent instead of inflating again.
     */
    protected View rootView;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private MuMuLoadingButton submitButton;
    private TextView jumpToSignUpView;

    // 记录页面打开时间
    private long pageStartTime;

    /**
     * 设置密码
     */
    private void register(String password) {
        // Loading starts before the request and is stopped in both callbacks, so success and error
        // both return the button to its normal state.
        submitButton.startLoading();
        // The callback is built with the host activity mAc; only the password travels in the
        // request.
        ApiClient.getInstance().registerByPassword(password,
                new ApiCallback<UserSession>(mAc) {
                    @Override
                    public void onSuccess(final UserSession loginEnvelope) {
                        submitButton.stopLoading();

                        // Web URLs carried by the session are stored before this page navigates
                        // away.
                        SdkPreferences.saveWebUrls(loginEnvelope);
                        String ticket = loginEnvelope.ticket;

                        // Arguments for the binding page: theme 1 and bind_type 1 are fixed
                        // values, while ticket and user_id come from the registration response, so
                        // the next page acts on the newly created account.
                        Bundle bundle = new Bundle();
                        bundle.putInt("theme", 1);
                        bundle.putInt("bind_type", 1);
                        bundle.putString("ticket", ticket);
                        bundle.putInt("user_id", loginEnvelope.uid);
                        Fragment bindPhoneFragment = new BindPhoneFragment();
                        bindPhoneFragment.setArguments(bundle);
                        // Pushed under the tag BindPhoneFragment; this page is not removed here,
                        // so it stays beneath the new one.
                        entry(bindPhoneFragment, true, "BindPhoneFragment");

                        // The analytics user id is the numeric uid as text, e.g. uid 1024 becomes
                        // "1024"; it is set after navigation has been requested.
                        AnalyticsTracker.getInstance().setUserId(String.valueOf(loginEnvelope.uid));
                    }

                    @Override
                    public void onError(int code, final String message) {
                        submitButton.stopLoading();
                        // The server's message is shown as is, and both inputs keep their text, so
                        // the user can retry at once.
                        ToastUtils.show(message);
                    }
                });
    }

    /**
     * 更新为设置密码按钮状态
     */
    private void updateSubmitState() {
        // Only emptiness is checked here: "abc" and "xyz" enable the button, and the click handler
        // catches the mismatch. Either field empty, as on first show, disables it.
        submitButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(confirmPasswordInput.getText()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Taken on every view creation, including reuse of the cached view, so it holds the time
        // of the latest showing on the elapsedRealtime clock.
        pageStartTime = SystemClock.elapsedRealtime();
        // First creation inflates and wires everything; later calls take the else branch and only
        // detach the cached view.
        if (this.rootView == null) {
            this.rootView = LayoutInflater.from(getContext()).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_sign_up_quickly"),
                    container, false);

            final TitleBarView titleBarView = this.rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
            // The back arrow calls popFragmentOrFinish on the base activity; nothing happens if
            // getBaseActivityApi returns null.
            titleBarView.showBackNewTitle(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    BaseActivity activity = getBaseActivityApi();
                    if (null != activity) {
                        activity.popFragmentOrFinish(mAc);
                    }
                }
            }, getString(ResourceIds.getResourceId("string", "mumu_sdk_sign_up_quickly")));
            // 设置关闭按钮
            titleBarView.setCloseClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    BaseActivity activity = getBaseActivityApi();
                    if (null != activity) {
                        // Cancellation is reported with the localized cancel text before the
                        // activity closes.
                        activity.cancelLogin(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_cancel")), mAc);
                    }
                    // finish runs even when no base activity was found, so the close button always
                    // ends the host activity.
                    mAc.finish();
                }
            });
            // The close listener is attached first; when the flag is set the button is hidden but
            // keeps that listener.
            if (AppFlags.shouldHideCloseButton()) {
                titleBarView.hideCloseButton();
            }
            // Both input rows, both edit texts and the submit button take their height from the
            // same ViewUtils dimension, so they line up.
            MuMuEditTextLayout passwordLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_1"));
            ViewGroup.LayoutParams layoutParams = passwordLayout.getLayoutParams();
            layoutParams.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight, false);
            passwordLayout.setLayoutParams(layoutParams);
            MuMuEditTextLayout confirmPasswordLayout = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
            ViewGroup.LayoutParams layoutParams_2 = confirmPasswordLayout.getLayoutParams();
            layoutParams_2.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight, false);
            confirmPasswordLayout.setLayoutParams(layoutParams_2);
            // Both layouts contain an edit text with the same id, so each input is looked up
            // inside its own layout; a lookup from rootView would return only the first match.
            passwordInput = passwordLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
            ViewGroup.LayoutParams ep1Layoutparams = passwordInput.getLayoutParams();
            ep1Layoutparams.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight, false);
            passwordInput.setLayoutParams(ep1Layoutparams);
            // COMPLEX_UNIT_PX makes the value from getDimen count as pixels, with no further
            // scaling.
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextTextSize, false));
            passwordInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_input_pw"));
            // The layout is switched to password mode before the watcher is added.
            passwordLayout.setPasswordMode();
            // Every text change re-runs updateSubmitState, so the button tracks both fields live.
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    updateSubmitState();
                }
            });
            confirmPasswordInput = confirmPasswordLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
            ViewGroup.LayoutParams ep2LayoutParams = confirmPasswordInput.getLayoutParams();
            ep2LayoutParams.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight, false);
            confirmPasswordInput.setLayoutParams(ep2LayoutParams);
            confirmPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextTextSize, false));
            confirmPasswordInput.setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_input_pw_again"));
            confirmPasswordLayout.setPasswordMode();
            confirmPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    updateSubmitState();
                }
            });
            // 设置验证码按钮宽度并隐藏
            MuMuCaptchaButton p1Sender = passwordLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
            // The shared input layout includes an SMS code button this page doesn't use; it is
            // still sized and styled, and GONE then takes it out of the layout.
            ViewGroup.LayoutParams p1SenderLayoutParams = p1Sender.getLayoutParams();
            p1SenderLayoutParams.width = ViewUtils.getDimen(getContext(), ViewUtils.inputSmsBtnWidth, false);
            p1Sender.setLayoutParams(p1SenderLayoutParams);
            p1Sender.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextTextSize, false));
            p1Sender.setVisibility(View.GONE);
            MuMuCaptchaButton p2Sender = confirmPasswordLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
            ViewGroup.LayoutParams p2SenderLayoutParams = p2Sender.getLayoutParams();
            p2SenderLayoutParams.width = ViewUtils.getDimen(getContext(), ViewUtils.inputSmsBtnWidth, false);
            p2Sender.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextTextSize, false));
            p2Sender.setLayoutParams(p2SenderLayoutParams);
            p2Sender.setVisibility(View.GONE);
            jumpToSignUpView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_sign_jump_to_sign_up_page"));
            // The sign-up link pops this page through the base activity. The debounce helper also
            // asks getIntervalMillis, which here returns pageStartTime.
            ViewUtils.setDebouncedClickListener(jumpToSignUpView, new ViewUtils.DebouncedClickCallback() {
                @Override
                public void onDebouncedClick() {
                    BaseActivity baseActivity = getBaseActivityApi();
                    if (null != baseActivity) {
                        baseActivity.popFragmentOrFinish(mAc);
                    }
                }

                @Override
                public long getIntervalMillis() {
                    return pageStartTime;
                }
            });

            // Top padding sets the gap between the password rows and the submit button.
            rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button_layout"))
                    .setPadding(0, ViewUtils.getDimen(getContext(), ViewUtils.inputButtonMargin, false), 0, 0);
            submitButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
            ViewGroup.LayoutParams submitButtonLayoutParams = submitButton.getLayoutParams();
            submitButtonLayoutParams.height = ViewUtils.getDimen(getContext(), ViewUtils.inputEdittextHeight, false);
            submitButton.setLayoutParams(submitButtonLayoutParams);
            // The label is passed as a string resource id, not as text.
            submitButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_sign_up_to_generate_id"));
            submitButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    String passwordText = passwordInput.getText().toString();
                    String passwordAgainText = confirmPasswordInput.getText().toString();
                    // An empty password is reported first. Otherwise the comparison is exact, so
                    // "abc1" and "abc1 " differ and are rejected with the mismatch message.
                    if (TextUtils.isEmpty(passwordText)) {
                        ToastUtils.show(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_error_password_null")));
                    } else if (!passwordText.equals(passwordAgainText)) {
                        ToastUtils.show(getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_inconsistent_password_input")));
                    } else {
                        // Only the password length is recorded, under the label 密码注册, and the
                        // request starts right after.
                        StatisticsTracker.trackLogin("密码注册", passwordText.length());
                        register(passwordText);
                    }
                }
            });
        } else {
            // On reuse the cached view may still belong to the old container; a view can have only
            // one parent, so any pending transition is ended and the view removed before it is
            // returned.
            ViewGroup p = (ViewGroup) this.rootView.getParent();
            if (p != null) {
                p.endViewTransition(this.rootView);
                p.removeView(this.rootView);
            }
        }

        // Runs on both branches, so the button matches whatever text the reused inputs still hold.
        updateSubmitState();

        try {
            // Every view creation logs LoginPageView with page_type 5. If put throws
            // JSONException, the error is only logged and the view is still returned.
            JSONObject extras = new JSONObject();
            extras.put("page_type", 5);
            AnalyticsTracker.getInstance().track("LoginPageView", extras);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
        return rootView;
    }
}
