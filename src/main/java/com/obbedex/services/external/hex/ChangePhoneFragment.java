/*
 * Runs the first step of changing the account's phone number. It shows the current user's mobile,
 * lets the user request an SMS captcha with a 120-second resend lockout, and on "next" verifies
 * the entered captcha and opens ChangePhoneFragment2 with the returned ticket value. The lockout
 * deadline lives in a static field, so a view built again within the window resumes the countdown
 * instead of re-enabling the button. The view is inflated once and reused, and onDestroy resets
 * any running countdown.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class ChangePhoneFragment extends BaseFragment {
    /**
     * Wall-clock time in milliseconds when the captcha button may be used again, or -1 when no
     * lockout is active. Because it is static, it is shared by all instances and outlives any
     * single fragment.
     */
    private static long captchaDeadline = -1L;
    private View rootView;
    /**
     * Drives the captcha button's countdown. It is replaced on each send and on restore, and reset
     * when sending fails and in onDestroy.
     */
    private CaptchaCountdown countDownTimer;
    private Button captchaButton;
    private Button nextButton;
    private EditText captchaInput;
    private LoadingView loadingView;

    public static ChangePhoneFragment newInstance() {
        return new ChangePhoneFragment();
    }

    /**
     * Returns the button to its clickable colour and captcha label. Used when no lockout remains
     * or when the SMS request fails.
     */
    private void resetCaptchaButton() {
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getResources().getColor(ResourceIds.getResourceId("color", "mumu_sdk_login_button_font")));
        captchaButton.setText(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_button_captcha")));
    }

    /**
     * Only the enabled state and text colour change here; the label is left as it is.
     */
    private void disableCaptchaButton() {
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getResources().getColor(ResourceIds.getResourceId("color", "mumu_sdk_global_gray_20")));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is built only on the first call, so entered text and button state survive
        // when the fragment's view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_uc_change_phone_1"), container, false);
            TitleBarView titleBarView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ChangePhoneFragment.this.close();
                }
            });
            titleBarView.showBackTitle(new View.OnClickListener() {
                public void onClick(View view) {
                    ChangePhoneFragment.this.back();
                }
            }, getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_change_phone")));
            ((TextView) rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_tips"))).setText(String.format(getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_modify_verify_phone")), new Object[]{AccountManager.getCurrentUser().getMobile()}));
            captchaInput = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_captcha"));
            initEditText(captchaInput, rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_captcha_clean")));
            captchaButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_captcha_bt"));
            captchaButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The button is disabled, the timer started and the deadline set before the
                    // request goes out, so repeated taps cannot send several SMS. onError undoes
                    // all three steps.
                    ChangePhoneFragment.this.disableCaptchaButton();
                    countDownTimer = new CaptchaCountdown(120000L, 1000L, captchaButton);
                    ChangePhoneFragment.this.countDownTimer.start();
                    // The deadline matches the countdown length: a tap at time 1,000,000 gives
                    // 1,120,000.
                    ChangePhoneFragment.captchaDeadline = System.currentTimeMillis() + 120000L;
                    ApiClient.getInstance().sendSmsCaptcha(AccountManager.getCurrentUser().getMobile(), "mobi_change", new ApiCallback<BaseResponse>(ChangePhoneFragment.this.getActivity()) {
                        public void onSuccess(BaseResponse response) {
                            ToastUtils.show(ChangePhoneFragment.this.getActivity(), response.getMsg());
                        }

                        public void onError(int code, String msg) {
                            ToastUtils.show(ChangePhoneFragment.this.getActivity(), msg);
                            ChangePhoneFragment.this.countDownTimer.reset();
                            ChangePhoneFragment.captchaDeadline = -1L;
                            ChangePhoneFragment.this.resetCaptchaButton();
                        }
                    });
                }
            });
            long currentTime = System.currentTimeMillis();
            // The countdown is restored only when more than 2 seconds remain. With a deadline of
            // 1,120,000 and now at 1,060,000, a 60,000 ms countdown starts. With 1,500 ms left, or
            // a deadline of -1, the button is simply re-enabled.
            if (captchaDeadline > currentTime + 2000L) {
                disableCaptchaButton();
                // An earlier timer on this instance is reset first, so two countdowns never drive
                // the same button.
                if (countDownTimer != null) {
                    countDownTimer.reset();
                }
                CaptchaCountdown captchaCountdown = new CaptchaCountdown(captchaDeadline - currentTime, 1000L, captchaButton);
                this.countDownTimer = captchaCountdown;
                captchaCountdown.start();
            } else {
                resetCaptchaButton();
            }
            nextButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
            loadingView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_next_bar_view"));
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Empty input is rejected locally with a hint toast, and no request is made.
                    String captcha = captchaInput.getEditableText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint")));
                        return;
                    }
                    // The loading view takes the next button's place during the request, which
                    // blocks a second submit. Both callbacks swap them back.
                    ChangePhoneFragment.this.loadingView.setVisibility(View.VISIBLE);
                    ChangePhoneFragment.this.nextButton.setVisibility(View.GONE);
                    ApiClient.getInstance().verifyCaptcha(AccountManager.getCurrentUser().getMobile(), captcha, new ApiCallback<Ticket>(ChangePhoneFragment.this.getActivity()) {
                        public void onSuccess(Ticket ticket) {
                            // Clearing the field on success means a return to this reused view
                            // shows no stale captcha.
                            ChangePhoneFragment.this.captchaInput.setText("");
                            ChangePhoneFragment.this.loadingView.setVisibility(View.GONE);
                            ChangePhoneFragment.this.nextButton.setVisibility(View.VISIBLE);
                            ChangePhoneFragment.this.entry(ChangePhoneFragment2.newInstance(ticket.ticket), true);
                        }

                        public void onError(int code, String msg) {
                            ChangePhoneFragment.this.loadingView.setVisibility(View.GONE);
                            ChangePhoneFragment.this.nextButton.setVisibility(View.VISIBLE);
                            ToastUtils.show(ChangePhoneFragment.this.getActivity(), msg);
                        }
                    });
                }
            });
        } else {
            // On reuse, the retained view may still be attached to its previous container. Ending
            // its pending transition and removing it lets the framework attach it again without
            // the "child already has a parent" error.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting here stops the countdown once the fragment is destroyed. captchaDeadline is
        // not cleared, so a later instance still resumes the lockout.
        CaptchaCountdown captchaCountdown = this.countDownTimer;
        if (captchaCountdown != null) {
            captchaCountdown.reset();
        }
    }
}
