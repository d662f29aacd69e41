/*
 * Login-form code button that limits requests with a countdown. bindAccountInput keeps the enabled
 * state in step with the account field. setup supplies the form, the login state and an optional
 * callback, all of which requestCaptcha reads. Taps do nothing until setup has given a non-null
 * inputLayout.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.CaptchaCountdown;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.login.LoginCallback;

/**
 * SMS code button of MuMuLoginInputLayout. A request starts the countdown and has the form send
 * the code (onInputSubmit); a failed send resets it through resetCountdown. It is enabled while
 * the account field holds text and no countdown runs.
 */
public class MuMuCaptchaButton2 extends TextView {
    /**
     * 60 * 1000 = 60000 ms. With the 1000 ms tick passed at the countdown's creation, that makes
     * 60 ticks.
     */
    private static final long COUNTDOWN_MS = 60 * 1000;

    private EditText accountInput;
    private MuMuLoginInputLayout inputLayout;
    private LoginCallback loginCallback;
    private CaptchaHelper.SmsCallback smsCallback;
    private CaptchaCountdown countdown;

    public MuMuCaptchaButton2(Context context) {
        super(context);
        init();
    }

    public MuMuCaptchaButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MuMuCaptchaButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });
    }

    public void bindAccountInput(EditText accountInput) {
        this.accountInput = accountInput;
        if (accountInput != null) {
            accountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The state is checked again on every edit, so clearing the field disables the
                    // button at once.
                    updateEnabled();
                }
            });
        }
        // The state is checked once right away so it matches the field's current text. A null
        // field leaves the button disabled.
        updateEnabled();
    }

    /**
     * callback is the login activity's state (may be null); smsCallback may be null.
     */
    public void setup(MuMuLoginInputLayout inputLayout, LoginCallback callback, CaptchaHelper.SmsCallback smsCallback) {
        this.inputLayout = inputLayout;
        this.loginCallback = callback;
        this.smsCallback = smsCallback;
    }

    /**
     * Stops a running countdown and shows the "get code" label again.
     */
    public void resetCountdown() {
        if (countdown != null) {
            countdown.reset();
        }
        setText(ResourceIds.getResourceId("string", "mumu_sdk_login_button_captcha"));
        updateEnabled();
    }

    /**
     * Does nothing while counting down, before setup, or once the login was cancelled.
     */
    public void requestCaptcha() {
        // The countdown check comes first, so repeated taps during a countdown never restart it or
        // send twice.
        if (isCounting() || inputLayout == null || (loginCallback != null && loginCallback.isCancelled())) {
            return;
        }
        // The button is disabled before the countdown starts, so a second tap cannot get in while
        // the request is set up.
        setEnabled(false);
        // A new CaptchaCountdown replaces any finished one, and isCounting reads this instance's
        // isActive.
        countdown = new CaptchaCountdown(COUNTDOWN_MS, 1000L, this).start();
        // The form sends the code only after the countdown is running, so a failed send can undo
        // it with resetCountdown.
        inputLayout.onInputSubmit();
        if (smsCallback != null) {
            smsCallback.onCaptchaRequested();
        }
    }

    private boolean isCounting() {
        return countdown != null && countdown.isActive();
    }

    private void updateEnabled() {
        // All three must hold: no active countdown, a bound account field, and text in that field.
        setEnabled(!isCounting() && accountInput != null && !TextUtils.isEmpty(accountInput.getText()));
    }
}
