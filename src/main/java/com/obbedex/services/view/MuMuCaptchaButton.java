/*
 * SMS code button. sendCode checks the protocol row, finds the activity, builds an ApiCallback,
 * and asks ApiClient to send a code for smsScene. The code goes to the typed phone number, or,
 * with no bound field, to AccountManager's mobile number. Only a successful send disables the
 * button and starts a 60 s CaptchaCountdown. countDownEnd, toggled through setCountDownEnd, stops
 * text edits from re-enabling the button while a countdown runs, and init returns everything to
 * the starting state.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.CaptchaCountdown;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.SmsResponse;
import com.obbedex.services.external.hex.ViewUtils;

/**
 * "Send code" button next to a code field. A click sends an SMS code for the scene: to the number
 * typed into the bound phone field, or, with no phone field, to the logged-in user's own number.
 * It then counts down before a new code can be sent. With a protocol row set, nothing is sent
 * until the protocol is accepted.
 */
public class MuMuCaptchaButton extends TextView {
    private static final long COUNTDOWN_MS = 60 * 1000;

    private EditText phoneInput;
    private String smsScene;
    private ProtocolCheckBoxView protocolView;
    private CaptchaCountdown countdown;
    /**
     * This starts true, so typing can enable the button before any code has been sent.
     */
    private boolean countDownEnd = true;

    public MuMuCaptchaButton(Context context) {
        super(context);
        setup();
    }

    public MuMuCaptchaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MuMuCaptchaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    /**
     * The code goes to the number typed into phoneInput; the button is enabled only while that
     * field holds text.
     */
    public void bindPhoneInput(EditText phoneInput, String scene) {
        this.phoneInput = phoneInput;
        this.smsScene = scene;
        // bindPhoneInput does not check for null, so it needs a real field. Each call adds another
        // watcher to that field.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits during a countdown are ignored, so typing cannot enable the button before
                // the countdown ends.
                if (countDownEnd) {
                    setEnabledAndColor(!TextUtils.isEmpty(s));
                }
            }
        });
        setEnabledAndColor(!TextUtils.isEmpty(phoneInput.getText()));
    }

    public void setSmsScene(String scene) {
        this.smsScene = scene;
    }

    public void setProtocolCheckboxListener(ProtocolCheckBoxView protocolView) {
        this.protocolView = protocolView;
    }

    /**
     * Back to the first state: no countdown, the "get code" label.
     */
    public void init() {
        if (countdown != null) {
            countdown.reset();
        }
        countDownEnd = true;
        setText(ResourceIds.getResourceId("string", "mumu_sdk_login_button_captcha"));
        // With no phone field bound, the button is enabled unconditionally, since the number comes
        // from the account.
        setEnabledAndColor(phoneInput == null || !TextUtils.isEmpty(phoneInput.getText()));
    }

    public void setEnabledAndColor(boolean enabled) {
        setEnabled(enabled);
        // The brand colour is used when enabled and white_30 when disabled. A 0 id, meaning the
        // colour was not found, leaves the text colour unchanged.
        int colorId = ResourceIds.getResourceId("color", enabled ? "mumu_sdk_global_brand" : "mumu_sdk_global_white_30");
        if (colorId != 0) {
            setTextColor(ResourcesCompat.getColor(getResources(), colorId, null));
        }
    }

    /**
     * Called when a countdown ends (true) or starts (false). While it runs, typing in the phone
     * field does not enable the button.
     */
    public void setCountDownEnd(boolean end) {
        this.countDownEnd = end;
    }

    private void sendCode() {
        // The protocol check comes first: while the box is unchecked, a toast shows and no request
        // or countdown happens.
        if (protocolView != null && !protocolView.isChecked()) {
            ToastUtils.show(getContext(), getContext().getString(ResourceIds.getResourceId("string", "mumu_sdk_login_protocol_toast")));
            return;
        }
        // ApiCallback is built with an activity. If the view's context does not lead to one, the
        // tap silently does nothing.
        Activity activity = ViewUtils.getActivity(getContext());
        if (activity == null) {
            return;
        }
        ApiCallback<SmsResponse> callback = new ApiCallback<SmsResponse>(activity) {
            @Override
            public void onSuccess(SmsResponse response) {
                // The countdown starts only after the server accepts the send. On error only a
                // toast shows, and the button stays enabled for a retry.
                setCountDownEnd(false);
                setEnabledAndColor(false);
                countdown = new CaptchaCountdown(COUNTDOWN_MS, 1000L, MuMuCaptchaButton.this).start();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtils.show(getContext(), errMsg);
            }
        };
        if (phoneInput != null) {
            String phone = phoneInput.getText().toString();
            // Edits during a countdown are ignored, so the field can be empty while the button is
            // still enabled. This check stops an empty number from being sent.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getContext(), getContext().getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_input_phone")));
                return;
            }
            ApiClient.getInstance().sendSmsCaptcha(phone, smsScene, callback);
        } else {
            // The account's mobile number is sent without an emptiness check, unlike a typed
            // number.
            ApiClient.getInstance().sendSmsCaptcha(AccountManager.getInstance().getMobile(), smsScene, callback);
        }
    }
}
