/*
 * Base page for entering the pay password. onCreateView wires the title bar, tip, numeric field
 * and pay button, reads the lock state and reports a page-show event; subclasses then call
 * initPasswordView to set the tip and the pay action. The lock state lives in a static set of user
 * ids shared by every instance. It is read when a page is created and written when its view is
 * destroyed, so a lock on one page carries over to later pages for the same user.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Base of the pages that ask for the pay password: title bar, tip, one password field and the pay
 * button, which is enabled only while a password is typed and the password is not locked. A
 * password locked by the server (no chances left) stays locked for the user while the app runs.
 * The close button runs checkRetention, which subclasses override to offer a retention first.
 */
public class BasePayPasswordFragment extends BaseFragment {
    /** 锁定了支付密码的用户 */
    private static final HashSet<Integer> LOCKED_USERS = new HashSet<>();

    /** 页面类型，随页面展示事件上报 */
    protected int pageType;
    /** 支付密码已被锁定（剩余次数为 0） */
    protected boolean passwordLocked;
    protected MuMuLoadingButton payButton;
    /** 页面关闭原因："close" 关闭按钮，"back" 返回上一页 */
    protected String closeReason;

    private EditText passwordInput;
    private TextView tipView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_pay_password"), container, false);
        NewTitleBarView titleBar = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeReason is written before the back press, so anything that press triggers
                // already sees "back".
                closeReason = "back";
                mAc.onBackPressed();
            }
        });
        titleBar.setRightButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeReason = "close";
                // The close button does not close the page itself: checkRetention decides, and the
                // base version closes as cancelled.
                checkRetention();
            }
        });
        tipView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_psw_tips"));
        passwordInput = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        // Digits only, shown masked.
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        payButton = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button"));

        // Starts locked only when an earlier page for this user ended locked; otherwise it stays
        // false until a subclass sets it.
        passwordLocked = LOCKED_USERS.contains(AccountManager.getInstance().getCurrentUserId());
        HashMap<String, Object> params = new HashMap<>();
        // pageType is read at this point, so a subclass must set it before calling
        // super.onCreateView. If it is set later, the event reports the default 0.
        params.put("page_type", pageType);
        Analytics.track("pay_password_page_show", params);
        return root;
    }

    /**
     * Shows tip above the field and makes the pay button run onPay.
     */
    protected void initPasswordView(String tip, View.OnClickListener onPay) {
        tipView.setText(tip);
        payButton.setOnClickListener(onPay);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked again after every edit: an empty field or a locked password disables the
                // button, and anything else enables it.
                if (TextUtils.isEmpty(s) || passwordLocked) {
                    disablePayButton();
                } else {
                    enablePayButton();
                }
            }
        });
        // Starts disabled because the watcher has not run yet. Each call adds one more watcher, so
        // this runs once per view.
        disablePayButton();
    }

    protected String getPassword() {
        return passwordInput.getText().toString();
    }

    protected void clearPassword() {
        passwordInput.setText("");
    }

    protected void enablePayButton() {
        // A locked password keeps the button disabled even when a subclass calls this directly.
        if (!passwordLocked) {
            payButton.setEnabled(true);
        }
    }

    protected void disablePayButton() {
        payButton.setEnabled(false);
    }

    /**
     * Leaves the pay flow as cancelled.
     */
    protected void closeWithoutRetention() {
        closePay(PayResult.CANCELED);
    }

    /**
     * Runs when the page is closed. Without a retention offer it just closes.
     */
    protected void checkRetention() {
        closeWithoutRetention();
    }

    @Override
    public void onDestroyView() {
        // The set is only ever added to, so a user locked once stays locked for the life of the
        // process.
        if (passwordLocked) {
            LOCKED_USERS.add(AccountManager.getInstance().getCurrentUserId());
        }
        super.onDestroyView();
    }
}
