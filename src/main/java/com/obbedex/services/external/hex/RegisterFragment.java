/*
 * Runs the password registration page: it builds and sizes the form, controls the submit button,
 * sends the registration request and moves on to the next page. createView inflates the layout,
 * looks up the child views, applies scaled sizes and wires up the title bar, password field and
 * submit button. Each text change clears the error and enables submit only for 6 to 32 characters.
 * Submitting checks for an empty password and for the protocol checkbox, and if needed shows a
 * dialog whose confirm accepts the protocol and registers. doRegister shows loading and calls
 * ApiClient; onRegisterResult then opens BindPhoneFragment2 with the ticket and uid, or shows and
 * reports the error. rootView is built once and reused, while onViewCreated resets the input and
 * protocol state on each attach.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.LoginCallback;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolTipDialog;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;

/**
 * 注册fragment
 */
public class RegisterFragment extends LoginBaseFragment implements FragmentBackHandler {
    /**
     * Built once by createView and returned again on later onCreateView calls instead of inflating
     * anew.
     */
    private View rootView = null;
    private TextView tipView = null;
    private MuMuEditTextLayout2 inputLayout = null;
    private TextView errorTipView = null;
    private ProtocolCheckBoxView2 protocolView = null;
    private MuMuLoadingButtonLayout2 buttonLayout = null;
    /**
     * Looked up inside inputLayout, so it stays null when that container is missing.
     */
    private EditText passwordEdit = null;
    /**
     * Looked up inside buttonLayout; every loading and enable change goes through this field.
     */
    private MuMuLoadingButton submitButton = null;
    /**
     * Looked up inside protocolView; when null, isProtocolChecked reports false, so submitting
     * always shows the protocol dialog.
     */
    private CheckBox protocolCheckBox = null;

    /**
     * 创建视图
     * @param inflater 布局填充器, 不应为 null
     * @param parent 父布局, 不应为 null
     * @return 创建成功则返回该视图, 否则返回 null
     */
    private View createView(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null || parent == null) {
            return null;
        }

        // Inflated without attaching, because onCreateView returns the view and the fragment
        // system adds it to the container.
        View view = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_psw_register"), parent, false);
        if (view == null) {
            return null;
        }

        TitleBarView2 titleBarView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        tipView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_register_tip"));
        inputLayout = view.findViewById(
                ResourceIds.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        errorTipView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_error_tip"));
        protocolView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_login_protocol_view"));
        buttonLayout = view.findViewById(
                ResourceIds.getResourceId("id", "mumu_sdk_input_button_layout"));

        // Inner views are searched inside their own containers, not the whole tree.
        if (inputLayout != null) {
            passwordEdit = inputLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        }

        if (buttonLayout != null) {
            submitButton = buttonLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));
        }

        if (protocolView != null) {
            protocolCheckBox = protocolView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_protocol_check_box"));
        }

        // Must run after the fields above are assigned, since adjustLayout sizes only the views it
        // finds non-null.
        adjustLayout();
        // A tap on the page background hides the keyboard of whichever text view has focus.
        ViewUtils.setClickListener(view, new ViewUtils.ClickAction() {
            @Override
            public void perform() {
                View focus = view.findFocus();
                if (focus instanceof TextView) {
                    ViewUtils.hideKeyboard((TextView) focus);
                }
            }
        });

        if (titleBarView != null) {
            titleBarView.setTitles(ResourceIds.getResourceId("string", "mumu_sdk_psw_register"), ResourceIds.getResourceId("drawable", "mumu_sdk_icon_psw_register"), -1, -1);

            titleBarView.setCloseListener(new ViewUtils.ClickAction() {
                @Override
                public void perform() {
                    // Closing reports a cancel with the host activity; the toast is shown only
                    // when a login callback exists.
                    LoginCallback callback = getLoginManager();
                    if (callback != null) {
                        callback.onCancel(mAc);

                       showToast("关闭按钮");
                    }
                }
            });

            if (AppFlags.shouldHideCloseButton()) {
                titleBarView.hideCloseButton();
            }

            // Title-bar back does the same as the system back key in onBackPressed.
            titleBarView.setBackListener(new ViewUtils.ClickAction() {
                @Override
                public void perform() {
                    openLoginPage();
                }
            });
        }

        if (passwordEdit != null) {
            // The Done action sends the editor event to handleEditorAction through the listener
            // set in onViewCreated; no-extract keeps the field in place instead of a full-screen
            // editor.
            passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordEdit.setHint(ResourceIds.getResourceId("string", "mumu_sdk_psw_register_input_hint"));
            // Each edit refreshes the input frame, hides any error and recomputes whether submit
            // is enabled.
            passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (inputLayout != null) {
                        inputLayout.refreshState();
                    }

                    showError(null);
                    updateSubmitEnabled();
                }
            });
        }

        if (submitButton != null) {
            submitButton.setText(ResourceIds.getResourceId("string", "mumu_sdk_sign_up_to_generate_id"));
            ViewUtils.setClickListener(submitButton, new ViewUtils.ClickAction() {
                @Override
                public void perform() {
                    submitRegister();

                   showToast("注册并生成ID");
                }
            });
        }

        // Sets the starting state from the current text; an empty field gives a disabled button.
        updateSubmitEnabled();
        return view;
    }

    /**
     * 注册结果回调
     * @param session 成功时的用户session, 失败时为 null
     * @param errorCode 失败时的错误代码
     * @param errorMessage 失败时的错误原因
     */
    private void onRegisterResult(UserSession session, int errorCode, String errorMessage, boolean isNewUserFlow) {
        setSubmitLoading(false);

        int from = getPageType();
        if (session != null) {
            SdkPreferences.saveWebUrls(session);
            String ticket = session.ticket;
            Bundle args = new Bundle();
            args.putInt(FROM_KEY, from);
            args.putInt(LOGIN_FROM_KEY, from);
            args.putString("ticket", ticket);
            args.putInt("user_id", session.uid);

            Fragment fragment = new BindPhoneFragment2();
            fragment.setArguments(args);

            BaseActivity activity = getBaseActivityApi();
            if (activity != null) {
                activity.showFragment(fragment, mAc);
            }

            // 注册成功跟踪
            AnalyticsTracker.getInstance().setUserId("" + session.uid);
        } else {
            showError(errorMessage);

            reportResult(from, errorCode, errorMessage, isNewUserFlow);
        }
    }

    /**
     * 输入框输入完成的回调
     * @param actionId 点击动作的id
     * @param event 点击的事件信息
     * @return 触发了提交则返回true, 其它返回false
     */
    private boolean handleEditorAction(int actionId, KeyEvent event) {
        boolean handled = false;
        // A null key event still submits when actionId is IME_ACTION_DONE.
        if (submitButton == null) {
            return handled;
        }

        try {
            int keyCode = event != null ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;
            if ((actionId == EditorInfo.IME_ACTION_DONE || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && !submitButton.isLoading()) {
                submitButton.performClick();
                handled = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return handled;
    }

    /**
     * 发送注册请求
     * @param password 密码, 不能为 null
     */
    private void doRegister(final String password, final boolean isNewUserFlow) {
        Activity activity = mAc;
        if (activity == null) {
            activity = getActivity();
        }

       if (activity != null) {
           setSubmitLoading(true);
           ApiClient.getInstance().registerByPassword(password, new ApiCallback<UserSession>(activity) {
                @Override
                public void onSuccess(UserSession data) {
                    onRegisterResult(data, -1, null, isNewUserFlow);
                }

                @Override
                public void onError(int errorCode, String error) {
                    onRegisterResult(null, errorCode, error, isNewUserFlow);
                }
           });
        }
    }

    /**
     * 设置按钮是否处于加载状态
     * @param isInLoadingMode 是否处于加载状态
     */
    private void setSubmitLoading(boolean isInLoadingMode) {
        if (submitButton != null) {
            try {
                if (isInLoadingMode) {
                    submitButton.startLoading();
                } else {
                    submitButton.stopLoading();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * 显示密码错误信息
     * @param errorMsg 表达错误的文字
     */
    private void showError(String errorMsg) {
        if (errorTipView == null || passwordEdit == null) {
            return;
        }

        int existCount = errorTipView.getText() != null ? errorTipView.getText().length() : 0;
        boolean showErrorTip = existCount > 0;
        boolean newErrorTip = !TextUtils.isEmpty(errorMsg);

        if (showErrorTip != newErrorTip) {
            ViewUtils.setViewVisibility(errorTipView, newErrorTip ? View.VISIBLE : View.GONE);
            errorTipView.setText(errorMsg);

            int bgResId = newErrorTip ? ResourceIds.getResourceId("drawable", "mumu_sdk_input_bg_error")
                    : ResourceIds.getResourceId("drawable", "mumu_sdk_input_background");
            passwordEdit.setBackgroundResource(bgResId);
        }
    }

    /**
     * 打开登录页
     */
    private void openLoginPage() {
        Bundle args = new Bundle();
        int from = getPageType();
        args.putInt(FROM_KEY, from);
        Fragment fragment =  new SmsLoginFragment();
        fragment.setArguments(args);

        BaseActivity activity = getBaseActivityApi();
        if (activity != null) {
            activity.showFragmentFromLeft(fragment, mAc);
        }
    }

    /**
     * 重置错误提示
     */
    private void clearError() {
        if (errorTipView == null || errorTipView.getVisibility() != View.VISIBLE) {
            return;
        }

        ViewUtils.setViewVisibility(errorTipView, View.GONE);
        errorTipView.setText(null);
        passwordEdit.setBackgroundResource(ResourceIds.getResourceId("drawable", "mumu_sdk_input_background"));
    }

    /**
     * 调整各控件的尺寸、边距与字号
     */
    private void adjustLayout() {
        int tips4 = ScreenScale.toPx(4);
        int tips16 = ScreenScale.toPx(16);
        int tips20 = ScreenScale.toPx(20);
        int tips22 = ScreenScale.toPx(22);
        int tips24 = ScreenScale.toPx(24);
        int tips34 = ScreenScale.toPx(34);
        int tips36 = ScreenScale.toPx(36);
        int tips44 = ScreenScale.toPx(44);
        int tips54 = ScreenScale.toPx(54);
        int tips340 = ScreenScale.toPx(340);

        if (tipView != null) {
            ViewGroup.LayoutParams tp = tipView.getLayoutParams();
            if (tp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) tp).topMargin = tips44;
                tipView.setLayoutParams(tp);
            }

            tipView.setMinHeight(tips24);
            ScreenScale.setScaledTextSize(tipView, 16);
        }

        if (inputLayout != null) {
            ViewGroup.LayoutParams ip = ViewUtils.setViewSize(inputLayout, tips340, tips36);
            if (ip instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) ip).topMargin = tips20;
                inputLayout.setLayoutParams(ip);
            }
        }

        if (errorTipView != null) {
            ViewGroup.LayoutParams ep = errorTipView.getLayoutParams();
            if (ep instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) ep).topMargin = tips4;
                errorTipView.setLayoutParams(ep);
            }

            errorTipView.setMinHeight(tips22);
            ScreenScale.setScaledTextSize(errorTipView, 14);
        }

        if (protocolView != null) {
            ViewGroup.LayoutParams pp = ViewUtils.setViewSize(protocolView, tips340, tips34);
            if (pp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) pp).topMargin = tips54;
                protocolView.setLayoutParams(pp);
            }
        }

        if (buttonLayout != null) {
            ViewGroup.LayoutParams bp = ViewUtils.setViewSize(buttonLayout, tips340, tips36);
            if (bp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) bp).topMargin = tips16;
                buttonLayout.setLayoutParams(bp);
            }
        }
    }

    /**
     * 检查协议是否已勾选
     * @return 已勾选返回true, 未勾选返回false
     */
    private boolean isProtocolChecked() {
        return protocolCheckBox == null ? false : protocolCheckBox.isChecked();
    }

    /**
     * 处理点击提交按钮的事件
     */
    private void submitRegister() {
        if (passwordEdit == null) {
            return;
        }

       Editable editable = passwordEdit.getText();
       if (editable == null) {
           return;
       }

       final String password = editable.toString();
       if (TextUtils.isEmpty(password)) {
           ToastUtils.show(getString(ResourceIds.getResourceId("string", "mumu_sdk_login_error_password_null")));
           return;
       }

       if (!isProtocolChecked()) {
           ProtocolTipDialog.createPrivacyTip(getContext(), getLoginManager(), new ProtocolTipDialog.OnConfirmListener() {
               @Override
               public void onConfirm() {
                   checkProtocol();

                   doRegister(password, true);
               }
           });

           return;
       }

       doRegister(password, false);
    }

    /**
     * 设置提交按钮的可用状态
     */
    private void updateSubmitEnabled() {
        clearError();
        if (passwordEdit == null || submitButton == null) {
            return;
        }

        Editable editable = passwordEdit.getText();
        int len = editable != null ? editable.length() : 0;
        // 密码长度需在 6 到 32 之间
        boolean enabled = len >= 6 && len <= 32;
        submitButton.setEnabled(enabled);
    }

    /**
     * 勾选隐私协议复选框并同步状态
     */
    private void checkProtocol() {
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(true);
        }

        LoginCallback callback = getLoginManager();
        if (callback != null) {
            callback.setProtocolAccepted(true);
        }
    }

    @Override
    public int getPageType() {
        return 5;
    }

    @Override
    public boolean onBackPressed() {
        openLoginPage();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).endViewTransition(rootView);
                ((ViewGroup) parent).removeView(rootView);
            }
        } else {
            try {
                rootView = createView(inflater, container);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (inputLayout != null) {
            inputLayout.initInput();
        }

        if (passwordEdit != null) {
            // Focus is posted so it runs after the view is laid out.
            passwordEdit.post(new Runnable() {
                @Override
                public void run() {
                    passwordEdit.requestFocus();
                }
            });

            // Clearing the text also runs the text watcher, which hides errors and disables
            // submit.
            passwordEdit.setText(null);
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return handleEditorAction(actionId, event);
                }
            });
        }

        setSubmitLoading(false);
        if (inputLayout != null) {
            inputLayout.setHighlight(false);
            inputLayout.refreshState();
        }

        if (protocolCheckBox != null) {
            // 协议状态初始化
            LoginCallback callback = getLoginManager();
            if (callback != null) {
                // The checkbox starts from the acceptance stored in the login callback, not from
                // its last on-screen state.
                protocolCheckBox.setChecked(callback.isProtocolAccepted());
            }

            // Each tick change is written back to the login callback, so other login pages see the
            // same acceptance.
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LoginCallback callback = getLoginManager();
                    if (callback != null) {
                        callback.setProtocolAccepted(isChecked);
                    }

                    if (isChecked) {
                        showToast("勾选隐私协议");
                    }
                }
            });
        }

        // 确保按钮状态正确
        updateSubmitEnabled();
        // Entering the page is reported only after all controls have been reset.
        reportPageEnter();
    }

    }
