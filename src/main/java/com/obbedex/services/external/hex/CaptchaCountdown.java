/*
 * Runs the resend countdown shown on a captcha TextView. start arms the timer and marks it
 * running, and each tick writes the remaining whole seconds through the mumu_sdk_resend_countdown
 * format. onFinish restores the view's state and label. onVerifyResult, when called while the
 * countdown runs, records a pending resend whose flag decides at finish whether the view is
 * re-enabled and which label it shows. reset cancels the timer without restoring the view.
 */
package com.obbedex.services.external.hex;

import android.os.CountDownTimer;
import android.support.annotation.ColorRes;
import android.support.annotation.UiThread;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.view.MuMuCaptchaButton;

public class CaptchaCountdown {
  /**
   * True from start until onFinish or reset; read by isActive and onVerifyResult.
   */
  private boolean isRunning = false;
  private CountDownTimer timer;
  /**
   * Color resource ids applied at finish to a plain TextView; -1 leaves the text color unchanged.
   */
  @ColorRes private int activeColor = -1;
  @ColorRes private int inactiveColor = -1;

  private boolean pendingResend = false;
  private boolean resendEnabled = false;

  @UiThread
  public CaptchaCountdown(
      final long duration, final long tick, final TextView countDownTextView) {
    timer =
        new CountDownTimer(duration, tick) {
          @Override
          public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4999 ms shows 4.
            if (countDownTextView != null) {
              String string =
                  String.format(
                      countDownTextView
                          .getContext()
                          .getString(
                              ResourceIds.getResourceId(
                                  "string", "mumu_sdk_resend_countdown")),
                      String.valueOf(millisUntilFinished / 1000));

              countDownTextView.setText(string);
            }
          }

          @Override
          public void onFinish() {
            isRunning = false;
            if (countDownTextView != null) {
              // The view ends enabled unless a pending resend was recorded with resendEnabled
              // true. pendingResend true with false gives enabled; true with true gives disabled.
              if (countDownTextView instanceof MuMuCaptchaButton) {
                ((MuMuCaptchaButton) countDownTextView)
                    .setEnabledAndColor(!pendingResend || !resendEnabled);
                ((MuMuCaptchaButton) countDownTextView)
                    .setCountDownEnd(!pendingResend || !resendEnabled);
              } else {
                countDownTextView.setEnabled(!pendingResend || !resendEnabled);
                if (countDownTextView.isEnabled() && activeColor != -1) {
                  countDownTextView.setTextColor(
                      ResourcesCompat.getColor(
                          countDownTextView.getResources(), activeColor, null));
                } else if (!countDownTextView.isEnabled() && inactiveColor != -1) {
                  countDownTextView.setTextColor(
                      ResourcesCompat.getColor(
                          countDownTextView.getResources(), inactiveColor, null));
                }
              }
              if (pendingResend) {
                countDownTextView.setText(
                    ResourceIds.getResourceId("string", "mumu_sdk_login_button_captcha"));
              } else {
                countDownTextView.setText(
                    ResourceIds.getResourceId("string", "mumu_sdk_login_button_captcha_again"));
              }

              // Both flags clear after each finish, so the next run starts with no pending resend.
              pendingResend = false;
              resendEnabled = false;
            }
          }
        };
  }

  /**
   * Stores the colors and then starts the countdown, returning this for chaining.
   */
  @UiThread
  public CaptchaCountdown setColors(
      @ColorRes final int active, @ColorRes final int nonactive) {
    activeColor = active;
    inactiveColor = nonactive;
    return start();
  }

  @UiThread
  public void reset() {
    isRunning = false;
    pendingResend = false;
    resendEnabled = false;
    timer.cancel();
  }

  /**
   * Ignored when no countdown is running, so a result arriving after finish or reset changes
   * nothing.
   */
  @UiThread
  public void onVerifyResult(boolean resendEnabled) {
    if (isRunning) {
      pendingResend = true;
      this.resendEnabled = resendEnabled;
    }
  }

  @UiThread
  public boolean isActive() {
    return isRunning;
  }

  @UiThread
  public CaptchaCountdown start() {
    pendingResend = false;
    isRunning = true;
    resendEnabled = false;
    timer.start();

    return this;
  }
}
