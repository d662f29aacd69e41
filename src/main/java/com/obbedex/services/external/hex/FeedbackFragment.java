/*
 * Builds a feedback form with a description field and a contact-number field, and sends what the
 * user typed to the server through ApiClient. Both fields feed checkInput, which enables the
 * commit button only when neither is empty. Tapping the button, or the keyboard's send action on
 * the contact field, runs tryCommit. tryCommit shows a loading dialog, sends the feedback and, on
 * success, goes back or closes depending on the FROM_TAG argument. onCreateView also turns the
 * customer-service text into a link without an underline, and on special builds it re-lays out the
 * inputs when their focus changes.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class FeedbackFragment extends BaseFragment {
    /**
     * Description text. It must be non-empty for the button to enable and for tryCommit to send.
     */
    private EditText input;
    /**
     * Submit view. Its enabled state is driven only by checkInput.
     */
    private View commitBtn;
    private EditText contactPhoneInput;

    /**
     * Called from both text watchers and once at the end of onCreateView, so the button's state
     * always matches the current text of both fields; for example, text in only one field leaves
     * it disabled.
     */
    private void checkInput() {
        commitBtn.setEnabled(!TextUtils.isEmpty(input.getText()) && !TextUtils.isEmpty(contactPhoneInput.getText()));
    }

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    /**
     * Reached from the button and from the contact field's send action; the send action runs even
     * while the button is disabled, so either field may be empty here.
     */
    private void tryCommit() {
        final String content = input.getEditableText().toString();
        // With the button gated on both fields, this branch is only reached through the keyboard
        // send action; it shows the description hint instead of sending.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_feedback_des_hint")));
            return;
        }
        String phone = contactPhoneInput.getEditableText().toString();
        // The dialog is dismissed in both onError and onSuccess, so every server reply closes it.
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), ResourceIds.getResourceId("string", "mumu_sdk_user_center_feedback_committing"));
        // An empty contact number is sent as null rather than an empty string.
        ApiClient.getInstance().sendFeedback(content,
                TextUtils.isEmpty(phone) ? null : phone, new ApiCallback<SmsResponse>(getActivity()) {
                    @Override
                    public void onError(int code, String errorMessage) {
                        loadingDialog.dismiss();
                        ToastUtils.show(FeedbackFragment.this.getActivity(), errorMessage);
                    }

                    @Override
                    public void onSuccess(SmsResponse data) {
                        loadingDialog.dismiss();
                        ToastUtils.show(FeedbackFragment.this.getActivity(), FeedbackFragment.this.getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_feedback_success")));
                        Bundle bundle = FeedbackFragment.this.getArguments();
                        // The "" default keeps equals() from being called on null when the key is
                        // absent; only a caller tagged "MenuFragment" gets back(), and every other
                        // case, including no arguments, gets close().
                        if (bundle != null && bundle.getString(BaseFragment.FROM_TAG, "").equals("MenuFragment")) {
                            FeedbackFragment.this.back();
                        } else {
                            FeedbackFragment.this.close();
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_feedback"), container, false);
        TitleBarView titleBar = mainView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBar.showBackNewTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_feedback_title")));
        input = mainView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_feedback_text"));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInput();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Read once here and reused for both fields' focus listeners below.
        boolean isSpecialBuild = ProcessChecker.isSpecialBuild();
        if (isSpecialBuild) {
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    input.requestLayout();
                }
            });
        }

        contactPhoneInput = mainView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_feedback_contact"));
        // Numeric keyboard, and the length filter cuts input at 11 characters, so a pasted
        // 12-digit number keeps its first 11.
        contactPhoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter filter = new InputFilter.LengthFilter(11);
        contactPhoneInput.setFilters(new InputFilter[]{filter});

        contactPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (isSpecialBuild) {
            contactPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    contactPhoneInput.requestLayout();
                }
            });
        }


        commitBtn = mainView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_feedback_commit"));
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded before tryCommit, so a commit that tryCommit rejects is
                // still counted.
                StatisticsTracker.trackEvent("意见反馈", "点击提交意见反馈");
                tryCommit();
            }
        });

        contactPhoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_SEND is consumed; returning false for other actions leaves them
                // to the system's default handling.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    tryCommit();
                    handled = true;
                }
                return handled;
            }
        });

        TextView serviceView = mainView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_service_view"));
        SpannableString spanVs1 = new SpannableString(serviceView.getText());
        // The clickable span covers the whole text, from 0 to its length, so any tap on the view
        // opens customer service.
        spanVs1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view1) {
                boolean specialBuild = ProcessChecker.isSpecialBuild();
                if (specialBuild) {
                    // Special builds hand the address to the host browser as a one-element array;
                    // other builds open it with the tapped view's context.
                    MuMuUtils.openHostBrowser(new String[]{ServiceConfigLoader.getCustomerServiceInfo()});
                } else {
                    MuMuUtils.openUrl(view1.getContext(), ServiceConfigLoader.getCustomerServiceInfo());
                }
            }

            // 去掉链接下划线
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, serviceView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors the same full range with a fixed color.
        spanVs1.setSpan(new ForegroundColorSpan(Color.parseColor("#A3ABB9")), 0, serviceView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        serviceView.setMovementMethod(LinkMovementMethod.getInstance());//任何超链接视图都需要此步骤
        serviceView.setHighlightColor(getResources().getColor(android.R.color.transparent));//取消被点击按钮的响应外框
        serviceView.setText(spanVs1);

        // Sets the initial button state from whatever text the fields hold once they are wired up.
        checkInput();
        StatisticsTracker.trackPage("意见反馈");
        return mainView;
    }
}
