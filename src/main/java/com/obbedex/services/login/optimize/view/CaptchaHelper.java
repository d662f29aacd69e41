/*
 * Declares the callback that MuMuCaptchaButton2 calls after it has asked the login form to send a
 * code.
 */
package com.obbedex.services.login.optimize.view;

/**
 * Hooks of the SMS code button of the login form.
 */
public class CaptchaHelper {

    /**
     * Told each time the button asks the form to send a code.
     */
    public interface SmsCallback {
        void onCaptchaRequested();
    }
}
