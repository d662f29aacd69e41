/*
 * Lets the user type a coupon code and redeem it through ApiClient, with the button or the
 * keyboard's enter key. Both paths trim the text and call exchange, which shows a loading dialog,
 * clears the field and sends the request. On success the returned coupon goes to the registered
 * OnExchangeListener and a success toast appears. The button is enabled only while the field holds
 * non-whitespace text.
 */
package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.CallbackWrapper;
import com.obbedex.services.external.hex.CouponModel;
import com.obbedex.services.external.hex.ExchangeResponse;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.ToastUtils;

public class CouponExchangeView extends FrameLayout {

    private EditText codeInput;
    private TextView exchangeButton;
    private OnExchangeListener listener;

    public CouponExchangeView(@NonNull Context context) {
        this(context, null);
    }

    public CouponExchangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponExchangeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceIds.getResourceId("layout", "mumu_sdk_coupon_item_exchange"), this);

        codeInput = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_exchange_code"));
        exchangeButton = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_exchange_btn"));

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every edit: "  " disables the button, " a " enables it.
                exchangeButton.setEnabled((s != null && s.toString().trim().length() > 0));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an ENTER key-down event that arrives with SEND or IME_NULL and a non-blank
                // code triggers an exchange; an editor action with no key event is ignored.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL)) {
                    String code = codeInput.getText().toString().trim();
                    if (code.length() > 0) {
                        exchange(code);
                    }
                }
                // Returning false leaves the event unconsumed, so the editor keeps its default
                // handling.
                return false;
            }
        });

        exchangeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange(codeInput.getText().toString().trim());
            }
        });
    }

    private void exchange(String code) {
        // The dialog is dismissed in both onSuccess and onFailure, so every finished request
        // closes it.
        final LoadingDialog dialog = LoadingDialog.show(getActivity());
        // Clearing the field before the reply also disables the button through the text watcher,
        // and the enter path ignores an empty code, so neither path can resend until new text is
        // typed.
        codeInput.setText("");
        ApiClient.getInstance().exchangeCoupon(code, new CallbackWrapper<ExchangeResponse>(getActivity()) {
            @Override
            public void onSuccess(ExchangeResponse response) {
                dialog.dismiss();
                // The listener hears only about responses that carry a coupon; the success toast
                // is shown either way.
                if (response.getInfo() != null && listener != null) {
                    listener.onExchanged(response.getInfo());
                }
                ToastUtils.show(CouponExchangeView.this.getContext(), CouponExchangeView.this.getContext().getString(ResourceIds.getResourceId("string", "mumu_sdk_coupon_success_exchange")), Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(String error) {
                // The wrapper's own failure handling runs first, then the dialog closes.
                super.onFailure(error);
                dialog.dismiss();
            }
        });
    }

    @UiThread
    public CouponExchangeView setOnExchangeListener(OnExchangeListener listener) {
        // Returns this for chaining; only one listener is kept, and a new one replaces the old.
        this.listener = listener;
        return this;
    }

    public Activity getActivity() {
        // The context is cast directly, so it must be an Activity; both LoadingDialog and the
        // callback wrapper receive this value.
        return getContext() != null ? (Activity) getContext() : null;
    }

    public interface OnExchangeListener {
        void onExchanged(@NonNull CouponModel.Coupon coupon);
    }
}
