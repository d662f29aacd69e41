/*
 * Input row that finds its field and send button after inflation. Each mode method goes through
 * setInput, which sets the field's input type and shows the send button only in code mode.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.ResourceIds;

/**
 * Input row: the field "mumu_sdk_input_edittext" and, for codes, the send button
 * "mumu_sdk_input_sms_btn" (both declared inside it in the layout). A mode sets what the field
 * takes and whether the send button shows.
 */
public class MuMuEditTextLayout extends RelativeLayout {
    protected EditText editText;
    protected View smsButton;

    public MuMuEditTextLayout(Context context) {
        super(context);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both are looked up after inflation and stay null if the layout lacks these ids. Mode
        // calls made before this point do nothing.
        editText = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        smsButton = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
    }

    /**
     * Phone number or user id.
     */
    public void setAccountMode() {
        // Plain text, so both digits and letters can be typed.
        setInput(InputType.TYPE_CLASS_TEXT, false);
    }

    public void setPhoneMode() {
        setInput(InputType.TYPE_CLASS_PHONE, false);
    }

    /**
     * SMS code, with the send button.
     */
    public void setCaptchaMode() {
        // Numeric keyboard, and this is the only mode that shows the send button.
        setInput(InputType.TYPE_CLASS_NUMBER, true);
    }

    public void setPasswordMode() {
        // The password variation works only together with the text class, which masks what is
        // typed.
        setInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, false);
    }

    /**
     * Digits-only pay password.
     */
    public void setPayPasswordStyle() {
        // The number class combined with the number-password variation gives a digits-only
        // keyboard with masked input.
        setInput(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, false);
    }

    private void setInput(int inputType, boolean showSmsButton) {
        // Each view is guarded on its own, so a row without a send button still gets its input
        // type.
        if (editText != null) {
            editText.setInputType(inputType);
        }
        if (smsButton != null) {
            smsButton.setVisibility(showSmsButton ? View.VISIBLE : View.GONE);
        }
    }
}
