/*
 * Builds a password-change screen that takes the old and new passwords, checks that both are
 * non-empty, and sends them through ApiClient.updatePswByPsw. While the request runs, a loading
 * view replaces the submit button. On error the button comes back and the message is toasted; on
 * success a toast is shown and the screen closes. The footer action opens PasswordFragment with
 * update_psw set to true, and both title bar buttons simply close the screen.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class ModifyPasswordFragment extends BaseFragment {

    private EditText mOldPasswordEdit;
    private EditText mNewPasswordEdit;
    private Button mSubmitButton;
    private LoadingView mLoadingView;

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Every layout, view id and string is found by type and name through
        // ResourceIds.getResourceId, so renaming a resource means updating these literal names
        // too.
        View rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_uc_pw_modify_password"), container, false);

        TitleBarView titleBar = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The back arrow and the close button both call close(), so they behave the same here.
        titleBar.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }, getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_modify_pw_title")));

        FooterView footer = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_pw_modify_pw_footer"));
        footer.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordFragment fragment = new PasswordFragment();
                Bundle args = new Bundle();
                // The flag is passed under the key update_psw, and the opened fragment must read
                // that exact key for it to have any effect.
                args.putBoolean("update_psw", true);
                fragment.setArguments(args);
                entry(fragment);
            }
        }, ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_modify_by_code"));

        mOldPasswordEdit = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_modify_pw_old"));
        View view = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_modify_pw_old_clean"));
        // The old-password field gets only a clear view, while the new-password field also gets a
        // show-password toggle through the three-argument initEditText.
        initEditText(mOldPasswordEdit, view);

        mNewPasswordEdit = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_modify_pw_new"));
        View clean = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_modify_pw_new_clean"));
        View showPwd = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_modify_pw_new_show_pwd"));
        initEditText(mNewPasswordEdit, clean, showPwd);
        mSubmitButton = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_modify_password_button"));
        mLoadingView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_modify_password_button_bar_view"));
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old password is checked first, so when both fields are empty only its hint
                // is toasted. TextUtils.isEmpty is true only for zero length, so a whitespace-only
                // password passes and is sent.
                String oldPassword = mOldPasswordEdit.getEditableText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_original_hint")));
                    return;
                }
                String newPassword = mNewPasswordEdit.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.show(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_new_hint")));
                    return;
                }
                // Hiding the button blocks a second submit while the request is pending. Only
                // onError brings the button back, because onSuccess closes the screen.
                mLoadingView.setVisibility(View.VISIBLE);
                mSubmitButton.setVisibility(View.GONE);
                ApiClient.getInstance().updatePswByPsw(oldPassword, newPassword, new ApiCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onError(int code, String message) {
                        mLoadingView.setVisibility(View.GONE);
                        mSubmitButton.setVisibility(View.VISIBLE);
                        // The message from the callback is shown as it is, with no local text
                        // added.
                        ToastUtils.show(ModifyPasswordFragment.this.getActivity(), message);
                    }

                    @Override
                    public void onSuccess(BaseResponse envelope) {
                        ToastUtils.show(ModifyPasswordFragment.this.getActivity(), ModifyPasswordFragment.this.getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_pw_modify_success")));
                        ModifyPasswordFragment.this.close();
                    }
                });
            }
        });

        return rootView;
    }

}
