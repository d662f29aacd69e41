/*
 * Adds controls to MuMuEditTextLayout that the newer login pages call on its editText.
 * setHighlight switches the field to an error background, and both refreshState and initInput
 * clear it. The mask toggle acts only on password input types. setLoginCallback prefills a saved
 * account: the account list is read on the LoginCallback's IO handler and written on its main
 * handler, so both handlers must be present. loginPageType is shared between setLoginPageType and
 * setLoginCallback, and the latter overwrites it before using it.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.login.LoginCallback;

import java.util.List;

/**
 * Input row of the newer login pages. Besides the modes it marks an input error, shows or hides a
 * password, and on an account row fills in the account last used on that login page.
 */
public class MuMuEditTextLayout2 extends MuMuEditTextLayout {
    /**
     * Page type passed to SdkPreferences.getLoginShareAccounts; it stays 0 until one of the two
     * setters runs.
     */
    private int loginPageType = 0;

    public MuMuEditTextLayout2(Context context) {
        super(context);
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoginPageType(int pageType) {
        this.loginPageType = pageType;
    }

    /**
     * Fills the empty field with the most recent account saved for the login page type. The list
     * is read on the login's IO thread and the field is filled on its main thread.
     */
    public void setLoginCallback(final LoginCallback callback, int pageType) {
        // The type is stored before the guard, so it is kept even when the method returns early.
        loginPageType = pageType;
        if (callback == null || editText == null || callback.getIOHandler() == null || callback.getMainHandler() == null) {
            return;
        }
        // Copied into a final local so the IO task reads the type as of this call, not a value set
        // later by setLoginPageType.
        final int type = loginPageType;
        final Handler mainHandler = callback.getMainHandler();
        callback.getIOHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> accounts = SdkPreferences.getLoginShareAccounts(getContext(), type);
                if (accounts == null || accounts.isEmpty()) {
                    return;
                }
                // The list is taken as newest first, so index 0 is the most recent account; an
                // empty string there is dropped by the check on the main thread.
                final String account = accounts.get(0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the task runs, so text the user typed
                        // while the list was loading is never overwritten.
                        if (TextUtils.isEmpty(editText.getText()) && !TextUtils.isEmpty(account)) {
                            editText.setText(account);
                            editText.setSelection(account.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Whether the soft keyboard opens when the field is focused; with false the field is typed
     * into from a hardware keyboard.
     */
    public void setInputEnabled(boolean enabled) {
        if (editText != null) {
            editText.setShowSoftInputOnFocus(enabled);
        }
    }

    /**
     * Only a password field is masked or unmasked; other fields are left as they are.
     */
    public void setPasswordVisible(boolean visible) {
        // Masks the input type down to its variation bits, e.g. TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD yields TYPE_TEXT_VARIATION_PASSWORD; a null editText gives
        // 0, which matches neither case, so the calls below never see null.
        int variation = editText != null ? editText.getInputType() & InputType.TYPE_MASK_VARIATION : 0;
        if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            // Only the transformation changes: HideReturnsTransformationMethod shows the
            // characters and PasswordTransformationMethod dots them, while the input type stays as
            // it was.
            editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            // Puts the cursor after the last character so typing continues at the end.
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Marks the field as holding an input error.
     */
    public void setHighlight(boolean highlight) {
        if (editText != null) {
            // The drawable id is looked up by name through ResourceIds on every call, for both the
            // error and the normal background.
            editText.setBackgroundResource(ResourceIds.getResourceId("drawable",
                    highlight ? "mumu_sdk_input_bg_error" : "mumu_sdk_input_background"));
        }
    }

    /**
     * After an edit: an error mark no longer applies.
     */
    public void refreshState() {
        setHighlight(false);
    }

    /**
     * A fresh, empty field without an error mark.
     */
    public void initInput() {
        if (editText != null) {
            // The text is cleared before the error mark is removed; with no editText only
            // setHighlight runs, and it checks for null itself.
            editText.setText(null);
        }
        setHighlight(false);
    }
}
