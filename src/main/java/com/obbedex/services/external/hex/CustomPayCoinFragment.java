/*
 * Lets the user buy platform coins for a custom amount of money. An input filter keeps the amount
 * below 1,000,000 with at most two decimal places. A text watcher shows the live coin count, which
 * is the amount times the rate taken from the arguments. The confirm button recomputes the count,
 * refuses zero, creates an order through ApiClient, and on success records an analytics event and
 * launches payment with the order details. The rate and choice id are read from the arguments set
 * in newInstance; the listeners read them only when events fire.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;

public class CustomPayCoinFragment extends BaseFragment {
    /**
     * Label last shown for the computed coin count. It starts at zero coins.
     */
    String coinDisplay = "0Mu\u5e01";
    /**
     * Number of coins per unit of the amount, taken from the "rate" argument. It stays 0 when
     * there are no arguments.
     */
    private int coinRate;
    private int customChoiceId;
    /**
     * Raw text of the amount field, refreshed after every edit and read by the confirm button.
     */
    private String inputAmount;
    private MuMuLoadingButton confirmButton;

    /**
     * Integer input is multiplied in int arithmetic. Decimal input goes through BigDecimal and
     * intValue drops the fraction. With rate 10, "12" gives 120, "1.25" gives 12.5 and then 12,
     * and non-numeric text gives 0.
     */
    private int calcCoinAmount(String str, int rate) {
        return isNumeric(str) ?
                isInteger(str) ? Integer.parseInt(str) * rate :
                        new BigDecimal(str).multiply(new BigDecimal(String.valueOf(this.coinRate))).intValue() : 0;
    }

    /**
     * Stores the rate and choice id as arguments so they survive the fragment being recreated.
     * onCreateView reads them back.
     */
    public static CustomPayCoinFragment newInstance(int rate, int choiceId) {
        Bundle bundle = new Bundle();
        bundle.putInt("rate", rate);
        bundle.putInt("custom_choice_id", choiceId);
        CustomPayCoinFragment fragment = new CustomPayCoinFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initCoinCountView(View view) {
        final TextView coinResult = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_custom_pay_platform_coin_result"));
        coinResult.setText("0Mu\u5e01");
        ((AutoCompleteTextView) view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_custom_pay_platform_coin_count"))).addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable editable) {
                inputAmount = editable.toString();
            }

            // Recomputes on every edit. Empty text and text that is not numeric (such as a lone
            // ".") show zero coins. Any exception is ignored and leaves the previous label. With
            // rate 10, "3.5" shows 35 followed by the unit suffix.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence)) {
                    try {
                        if (CustomPayCoinFragment.isNumeric(charSequence.toString())) {
                            coinDisplay = calcCoinAmount(charSequence.toString(), coinRate) + "Mu\u5e01";
                        } else {
                            coinDisplay = "0Mu\u5e01";
                        }
                        coinResult.setText(coinDisplay);
                    } catch (Exception ex) {
                    }
                } else {
                    coinDisplay = "0Mu\u5e01";
                    coinResult.setText(coinDisplay);
                }
            }
        });
    }

    /**
     * True only for strings that Double.parseDouble accepts and that contain a dot. "2.5" and "2."
     * are true, while "25" and "1e3" are false.
     */
    public static boolean isDecimal(String str) {
            try {
                Double.parseDouble(str);
                return str.contains(".");
            } catch (NumberFormatException ex) {
                return false;
            }
    }

    private void initConfirmButton(View view) {
        confirmButton = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
        confirmButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Empty or non-numeric input is ignored without any message.
                if (!TextUtils.isEmpty(inputAmount) && CustomPayCoinFragment.isNumeric(inputAmount)) {
                    try {
                        int coinCount = calcCoinAmount(inputAmount, CustomPayCoinFragment.this.coinRate);
                        // An amount too small to yield one coin is refused with a toast and no
                        // order is created. For example, with rate 10, "0.05" gives 0.5, which
                        // becomes 0.
                        if (coinCount == 0) {
                            ToastUtils.show(getString(ResourceIds.getResourceId("string", "mumu_sdk_sdk_coin_custom_recharge_zero_tips")));
                        } else {
                            // The order carries the parsed amount, the computed coin count and the
                            // choice id. mAc is the base class's activity reference.
                            ApiClient.getInstance().createPayOrder(Double.parseDouble(inputAmount), coinCount, CustomPayCoinFragment.this.customChoiceId, new ApiCallback<PayOrderResponse>(CustomPayCoinFragment.this.mAc) {
                                public void onSuccess(PayOrderResponse response) {
                                    // The callback can arrive after the fragment is detached. The
                                    // isAdded check avoids calling getString, which throws
                                    // IllegalStateException on a detached fragment, and avoids
                                    // launching payment from a screen that is gone.
                                    if (CustomPayCoinFragment.this.isAdded()) {
                                        if (response != null && response.data != null) {
                                            HashMap<String, Object> map = new HashMap();
                                            map.put("by_coin_product_id", response.data.productId);
                                            map.put("by_coin_product_name", response.data.productName);
                                            // The price is recorded as the text exactly as typed,
                                            // not the parsed double.
                                            map.put("by_coin_product_price", inputAmount);
                                            Analytics.track("by_coin_pay_page", map);
                                            Activity activity = CustomPayCoinFragment.this.mAc;
                                            // Passes the order id, the product id as a string, the
                                            // product name, the raw amount text and the notify
                                            // URL. The remaining arguments are fixed values.
                                            LaunchDispatcher.launchPay(activity, response.data.orderId, String.valueOf(response.data.productId), response.data.productName, inputAmount, response.data.notify_url, null, "", "", 2);
                                        } else {
                                            ToastUtils.show(CustomPayCoinFragment.this.getString(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_err_net_error")));
                                        }
                                    }
                                }

                                public void onError(int errorCode, String errorDesc) {
                                    if (CustomPayCoinFragment.this.isAdded()) {
                                        ToastUtils.show(errorDesc);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Integer.parseInt rejects values outside the int range, so "3000000000" is false here.
     * Because it has no dot, it is also false for isDecimal.
     */
    public static boolean isInteger(String str) {
            try {
                Integer.parseInt(str);
                return true;
            } catch (NumberFormatException ex) {
                return false;
            }

    }

    /**
     * Accepts plain integers and decimals that contain a dot, which is the rule the watcher, the
     * confirm button and calcCoinAmount all share.
     */
    public static boolean isNumeric(String str) {
        return isInteger(str) || isDecimal(str);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle b) {
        View v = LayoutInflater.from(getContext()).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_custom_pay_platform_coin"), container, false);
        v.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_layout_back")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CustomPayCoinFragment.this.mAc.onBackPressed();
            }
        });
        v.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_close_btn")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishes the activity directly only when the base-class check returns false.
                if (!CustomPayCoinFragment.this.closeWithCheckPayStatus()) {
                    CustomPayCoinFragment.this.mAc.finish();
                }
            }
        });
        initCoinCountView(v);
        initConfirmButton(v);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.coinRate = arguments.getInt("rate");
            this.customChoiceId = arguments.getInt("custom_choice_id");
        }
        final EditText coinCountInput = v.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_custom_pay_platform_coin_count"));
        coinCountInput.setFilters(new InputFilter[]{new InputFilter() {
            // InputFilter contract: returning null accepts the typed text, returning "" drops it,
            // and any other value replaces it.
            public CharSequence filter(CharSequence source, int start, int end, Spanned destText, int destStart, int destEnd) {
                String sourceStr = source.toString();
                String destTextStr = destText.toString();
                // An empty source is a deletion, and replacing it with "" still lets the deletion
                // happen.
                if (TextUtils.isEmpty(sourceStr)) {
                    return "";
                } else if (sourceStr.equals(".") && destTextStr.length() == 0) {
                    return "0.";
                } else if (sourceStr.equals("0") && destTextStr.length() == 0) {
                    return "0.";
                } else {
                    // Refuses a "0" typed at the very start of existing text, so "5" cannot turn
                    // into "05".
                    int selectionStart = coinCountInput.getSelectionStart();
                    if (sourceStr.equals("0") && selectionStart == 0) {
                        return "";
                    } else {
                        try {
                            // Builds the text as it would read after inserting the source at
                            // destEnd, so the checks below apply to the result rather than to the
                            // typed character alone.
                            String newText = destTextStr.substring(0, destEnd) + sourceStr + destTextStr.substring(destEnd, destTextStr.length());
                            double value = Double.parseDouble(newText);
                            // Caps the amount below one million. Typing "9" after "99999" gives
                            // 999999, which is accepted, while typing "0" after "100000" is
                            // rejected.
                            if (value >= 1000000.0D) {
                                return "";
                            }
                            // The two-decimal limit is checked only once the field already holds a
                            // dot. For example, typing "5" after "1.25" gives "1.255", which is
                            // rejected.
                            if (destTextStr.contains(".")) {
                                String[] parts = newText.split("\\.");
                                if (parts.length == 2 && parts[1].length() > 2) {
                                    return "";
                                }
                            }
                        } catch (Exception exception) {
                            // If the would-be text does not parse, a warning is logged and the
                            // typed text is still accepted.
                            Logger.logWarn("custom recharge sdk coin parse edit view content fail");
                        }
                        return null;
                    }
                }
            }
        }});
        return v;
    }
}
