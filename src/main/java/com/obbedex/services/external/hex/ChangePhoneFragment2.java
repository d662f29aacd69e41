/*
 * Second step of changing a phone number: the user enters a new number, requests an SMS code for
 * it, then submits the number, the code and the token given to newInstance. The send button starts
 * a 120-second CaptchaTimer that disables the button and shows the seconds left. A failed SMS
 * request cancels the timer and restores the button. After the server accepts the change, the
 * current user's mobile is set locally and user info is fetched again to refresh the username. The
 * user is then saved and the fragment closed, whether that fetch succeeds or fails, and onDestroy
 * cancels any running timer.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class ChangePhoneFragment2 extends BaseFragment {
    private EditText newPhoneInput;
    private EditText captchaInput;
    private Button sendCaptchaButton;
    private Button changeButton;
    /**
     * A new timer is created on every send tap; the field stays null until the first tap, which is
     * why onDestroy checks it.
     */
    private CaptchaTimer captchaTimer;
    private LoadingView loadingView;
    /**
     * Set by newInstance, or read back from the arguments in onCreateView; passed unchanged to
     * changeMobile.
     */
    private String token;

    public static ChangePhoneFragment2 newInstance(String token) {
        ChangePhoneFragment2 fragment = new ChangePhoneFragment2();
        // Also kept in the arguments Bundle, so a recreated fragment still has it.
        fragment.token = token;
        Bundle args = new Bundle();
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs only after changeMobile succeeded; copies the fetched nickname into userInfo as its
     * username, then ends in onChangeDone on both success and error, so a failed fetch still saves
     * the new mobile, just with the old name.
     */
    private void updateLocalUser(final UserInfo2 userInfo) {
        ApiClient.getInstance().fetchUserInfo(1, new ApiCallback<UserInfoResponse>(getActivity()) {

            // Shared end of both callbacks: shows the success message, persists userInfo through
            // AccountManager and closes the fragment.
            private void onChangeDone() {
                ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_change_phone_change_success")));
                AccountManager.getInstance().saveUser(userInfo);
                close();
            }

            @Override
            public void onSuccess(UserInfoResponse val) {
                // convert may give null, in which case the username is left as it was.
                UserInfo3 info = UserInfo3.convert(val);
                if (info != null) {
                    userInfo.setUsername(info.getNickName());
                }
                onChangeDone();
            }

            @Override
            public void onError(int errorCode, String msg) {
                onChangeDone();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only needed when the field is empty, that is when the system recreated the fragment
        // without going through newInstance.
        if (token == null && getArguments() != null) {
            token = getArguments().getString("token");
        }
        View view = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_uc_change_phone_2"), container, false);
        TitleBarView barView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        barView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        barView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_change_phone")));

        newPhoneInput = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_new_number"));
        initEditText(newPhoneInput, view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_new_number_clean")));
        captchaInput = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha"));
        initEditText(captchaInput, view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha_clean")));

        sendCaptchaButton = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha_bt"));
        sendCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = newPhoneInput.getEditableText().toString();
                // Only emptiness is checked here; the number's format is left to the server.
                if (TextUtils.isEmpty(num)) {
                    ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_change_phone_new_hint")));
                    return;
                }
                // The button is disabled and the timer started right after the request is sent,
                // not when it answers, so the button cannot be tapped again while the call is
                // pending.
                ApiClient.getInstance().sendSmsCaptcha(num, "mobi_change", new ApiCallback<SmsResponse>(getActivity()) {
                    @Override

                    public void onSuccess(SmsResponse val) {
                        ToastUtils.show(getActivity(), val.getMsg());
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        ToastUtils.show(getActivity(), msg);
                        // Stops the countdown and puts the button back into the same enabled
                        // colour and label that onFinish sets.
                        captchaTimer.cancel();
                        sendCaptchaButton.setEnabled(true);
                        sendCaptchaButton.setTextColor(getResources().getColor(ResourceIds.getResourceId("color", "mumu_sdk_login_button_font")));
                        sendCaptchaButton.setText(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_button_captcha")));
                    }
                });
                sendCaptchaButton.setEnabled(false);
                // 120000 ms in 1000 ms ticks; each tick shows whole seconds left, and the button
                // comes back after two minutes.
                captchaTimer = new CaptchaTimer(120 * 1000, 1000);
                captchaTimer.start();
            }
        });

        changeButton = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_change"));
        loadingView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_change_bar_view"));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final because the success callback writes this value into the stored user.
                final String num = newPhoneInput.getEditableText().toString();
                if (TextUtils.isEmpty(num)) {
                    ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_change_phone_new_hint")));
                    return;
                }
                String cap = captchaInput.getEditableText().toString();
                if (TextUtils.isEmpty(cap)) {
                    ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint")));
                    return;
                }
                // The change button is hidden while the request runs; onError shows it again,
                // while on success the fragment closes through updateLocalUser.
                loadingView.setVisibility(View.VISIBLE);
                changeButton.setVisibility(View.GONE);
                ApiClient.getInstance().changeMobile(num, cap, token, new ApiCallback<SmsResponse>(getActivity()) {

                    @Override
                    public void onSuccess(SmsResponse val) {
                        // The returned user object gets the new number set on it before being
                        // refreshed and saved; if there is no current user, nothing more happens
                        // and the loading view stays shown.
                        UserInfo2 cloned = AccountManager.getInstance().getCurrentUser();
                        if (cloned != null) {
                            cloned.setMobile(num);
                            updateLocalUser(cloned);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        loadingView.setVisibility(View.GONE);
                        changeButton.setVisibility(View.VISIBLE);
                        ToastUtils.show(getActivity(), msg);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a running countdown from updating the button after the fragment is destroyed.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
    }

    /**
     * Inner class so its callbacks can reach the fragment's button and resources: onTick greys the
     * button and shows the seconds left, and onFinish restores the enabled look.
     */
    class CaptchaTimer extends CountDownTimer {

        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCaptchaButton.setEnabled(true);
            sendCaptchaButton.setTextColor(getResources().getColor(ResourceIds.getResourceId("color", "mumu_sdk_login_button_font")));
            sendCaptchaButton.setText(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_button_captcha")));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCaptchaButton.setTextColor(getResources().getColor(ResourceIds.getResourceId("color", "mumu_sdk_global_gray_20")));
            // Integer division truncates, so 45500 ms left shows "45".
            sendCaptchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }
}
