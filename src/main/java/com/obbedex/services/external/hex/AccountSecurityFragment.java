/*
 * Shows an account-and-security screen as a four-row list: mobile binding, WeChat binding, login
 * password and payment password. onCreateView first fills the shared menuTips from the stored user
 * info, then inflates the layout, and initViews wires up the title bar and the list. A row click
 * is routed by its item id, which is that row's title string resource id. The matching handler
 * reads the current UserInfo3 again and opens a bind, verify or password flow, or starts a WeChat
 * unbind. After a successful unbind, both cached user records and the WeChat tip are updated and
 * the list is redrawn.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class AccountSecurityFragment extends BaseFragment {

    /**
     * Row titles as string resource ids. Their order fixes the row order and must match menuTips
     * index by index. Each id is also the row's item id, which the click listener compares
     * against.
     */
    private static final int[] menuTitleIds = new int[]{
            ResourceIds.getResourceId("string", "mumu_sdk_user_center_account_mobile"),
            ResourceIds.getResourceId("string", "mumu_sdk_user_center_account_wechat"),
            ResourceIds.getResourceId("string", "mumu_sdk_login_pwd_set"),
            ResourceIds.getResourceId("string", "mumu_sdk_pay_pwd_set")
    };
    /**
     * Status text shown beside each row title. It is static, so every instance of this fragment
     * shares it. It is rewritten by refreshBindStatus and by a successful WeChat unbind.
     */
    private static final String[] menuTips = new String[]{
            "未绑定",
            "未绑定",
            "未设置",
            "未设置"
    };
    /**
     * Kept as a field so the unbind success callback can redraw the rows after it changes
     * menuTips.
     */
    private MenuAdapter menuAdapter;

    private void initViews(View rootView) {
        TitleBarView titleBar = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        // Back returns to the previous screen; the title text comes from a string resource looked
        // up by name.
        titleBar.showBackNewTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_bind_account_and_set_password")));
        // Close finishes the whole host activity mAc instead of leaving only this fragment.
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAc.finish();
            }
        });
        ListView listView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_message_list"));
        menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the title resource id, so the cast gets back the same int used
                // in menuTitleIds; an id matching none of the four lookups does nothing.
                int eid = (int) id;
                if (eid == ResourceIds.getResourceId("string", "mumu_sdk_user_center_account_mobile")) {
                    //点击手机号码
                    StatisticsTracker.trackEvent("账号与安全", "点击手机号码");
                    onMobileClick();
                } else if (eid == ResourceIds.getResourceId("string", "mumu_sdk_user_center_account_wechat")) {
                    //微信账号
                    StatisticsTracker.trackEvent("账号与安全", "点击微信账号");
                    onWechatClick();
                } else if (eid == ResourceIds.getResourceId("string", "mumu_sdk_login_pwd_set")) {
                    //点击登录密码
                    StatisticsTracker.trackEvent("账号与安全", "点击登录密码");
                    onLoginPasswordClick();
                } else if (eid == ResourceIds.getResourceId("string", "mumu_sdk_pay_pwd_set")) {
                    //点击支付密码
                    StatisticsTracker.trackEvent("账号与安全", "点击支付密码");
                    onPayPasswordClick();
                }
            }
        });
    }

    /**
     * Builds a WechatLoginFragment with from set to 3 and the given verify_type, which this class
     * passes as "mobi_bind" or "psw_change", then hands it to entry under a fixed tag.
     */
    private void openWechatQrcode(String verifyType) {
        Fragment fragment = new WechatLoginFragment();
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("verify_type", verifyType);
        fragment.setArguments(args);
        entry(fragment, true, "WechatQrcodeFragment");
    }

    /**
     * Sends the unbind request with the given token while a loading dialog is shown; both the
     * error and success callbacks dismiss that dialog before anything else.
     */
    private void unbindWechat(String token) {
        final LoadingDialog dialog = LoadingDialog.show(getActivity(), ResourceIds.getResourceId("string", "mumu_sdk_user_center_wechat_unbind_ing"));
        ApiClient.getInstance().unbindWechat(token, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onError(int code, String message) {
                Analytics.track("account_wechat_unbind_fail");
                dialog.dismiss();
                ToastUtils.show(message);
            }

            @Override
            public void onSuccess(BaseResponse data) {
                Analytics.track("account_wechat_unbind_success");
                dialog.dismiss();
                //更新缓存状态
                StatisticsTracker.trackEvent("微信账号", "微信账号-完成微信账号解绑");
                ToastUtils.show("解绑成功");
                // Both cached user records carry a WeChat flag, so each is cleared and saved when
                // present. refreshBindStatus and the click handlers read UserInfo3, so that copy
                // must change for them to see WeChat as unbound.
                UserInfo2 user = AccountManager.getCurrentUser();
                if (user != null) {
                    user.setBindWechat(false);
                    AccountManager.getInstance().saveUser(user);
                }
                UserInfo3 userInfo3 = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                if (userInfo3 != null) {
                    userInfo3.setBindWechat(false);
                    AccountManager.getInstance().saveUserInfo(userInfo3);
                }
                // The tip is patched directly instead of calling refreshBindStatus, then
                // notifyDataSetChanged makes getView redraw from menuTips.
                menuTips[1] = "未绑定";
                menuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns silently if the fragment is not added or the host is not a FragmentActivity, because
     * both the warning and the confirm dialog need that activity.
     */
    private void onWechatUnbindClick() {
        if (!isAdded()) {
            return;
        }
        FragmentActivity activity;
        if (mAc instanceof FragmentActivity) {
            activity = (FragmentActivity) mAc;
        } else {
            activity = null;
        }
        if (activity == null) {
            return;
        }
        //微信解绑
        UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        // Blocks the unbind with a warning when the user has neither a login password nor a bound
        // mobile. A null userInfo skips this check and goes straight to the confirm dialog.
        if (userInfo != null && !userInfo.isSetPsw() && !userInfo.isBindMobile()) {
            DialogHelper.showWarning(activity, ResourceIds.getResourceId("string", "mumu_sdk_unbind_wechat_without_psw_warn"));
            return;
        }
        UnbindWechatDialog.show(activity, new UnbindWechatDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The token is read from UserInfo2 only when the user confirms. With no current
                // user, the failure is tracked and shown, and no request is sent.
                UserInfo2 userInfo2 = AccountManager.getCurrentUser();
                if (userInfo2 != null) {
                    String token = userInfo2.getToken();
                    unbindWechat(token);
                } else {
                    Analytics.track("account_wechat_unbind_fail");
                    ToastUtils.show("解绑失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Fills menuTips from UserInfo3: the mobile number itself when one is bound, a bound or
     * not-bound label for WeChat, and a change or not-set label for each password. A null userInfo
     * gives the unset label in every row. It does not notify the adapter, so it runs in
     * onCreateView before the list exists.
     */
    private void refreshBindStatus() {
        UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        if (userInfo != null && userInfo.isBindMobile()) {
            menuTips[0] = userInfo.getMobile();
        } else {
            menuTips[0] = "未绑定";
        }
        if (userInfo != null && userInfo.isBindWechat()) {
            menuTips[1] = "已绑定";
        } else {
            menuTips[1] = "未绑定";
        }
        if (userInfo != null && userInfo.isSetPsw()) {
            menuTips[2] = "更改";
        } else {
            menuTips[2] = "未设置";
        }
        if (userInfo != null && userInfo.isSetPayPsw()) {
            menuTips[3] = "更改";
        } else {
            menuTips[3] = "未设置";
        }
    }

    /**
     * A bound mobile opens the change-binding fragment. Otherwise, a user with a login password
     * goes through identity verification to bind one, and a WeChat-only user goes through the
     * WeChat flow with mobi_bind. A user with neither credential, or no user info at all, gets no
     * action.
     */
    private void onMobileClick() {
        UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        if (userInfo == null) {
            return;
        }
        if (userInfo.isBindMobile()) {
            //修改手机绑定
            Fragment fragment = new MobileBindFragment();
            entry(fragment, true, "AccountMobileFragment");
        } else {
            if (userInfo.isSetPsw()) {
                //绑定手机
                IdentifyUserFragment.startBindPhone(mAc);
            } else if (userInfo.isBindWechat()) {
                //微信绑定
                openWechatQrcode("mobi_bind");
            }
        }
    }

    /**
     * Chooses by current state: bound leads to the unbind checks and confirmation, and unbound
     * starts the bind flow through IdentifyUserFragment.
     */
    private void onWechatClick() {
        UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        if (userInfo == null) {
            return;
        }
        //点击微信账号
        if (userInfo.isBindWechat()) {
            Analytics.track("account_wechat_unbind_click");
            //微信解绑
            onWechatUnbindClick();
        } else {
            Analytics.track("account_wechat_bind_click");
            //微信绑定
            IdentifyUserFragment.startWechatBind(mAc);
        }
    }

    /**
     * Starts pay-password verification whatever the stored state, with no user-info lookup, unlike
     * the other row handlers.
     */
    private void onPayPasswordClick() {
        IdentifyUserFragment.startPayPasswordVerify(mAc, "AccountManageFragment", false);
    }

    /**
     * A user with a bound mobile or a login password is sent to set a password. A WeChat-only user
     * goes through the WeChat flow with psw_change. Nothing happens otherwise, or when there is no
     * user info.
     */
    private void onLoginPasswordClick() {
        UserInfo3 userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        if (userInfo == null) {
            return;
        }
        if (userInfo.isBindMobile() || userInfo.isSetPsw()) {
            IdentifyUserFragment.startSetPassword(mAc);
        } else if (userInfo.isBindWechat()) {
            openWechatQrcode("psw_change");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tips are computed before initViews attaches the adapter, so the first draw of the list
        // already shows the stored state.
        refreshBindStatus();
        View view = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_uc_account_manage"), container, false);
        StatisticsTracker.trackPage("账号与安全");
        initViews(view);
        return view;
    }

    /**
     * Adapter over the two static arrays: a position indexes both menuTitleIds and menuTips, and
     * the item id is the title resource id.
     */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuTitleIds.length;
        }

        @Override
        public Integer getItem(int position) {
            return menuTitleIds[position];
        }

        @Override
        public long getItemId(int position) {
            return menuTitleIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            // Reuses a recycled row when one is given. No holder is kept, so both text views are
            // looked up by id on every bind.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_uc_menu_item"), parent, false);
            } else {
                rootView = convertView;
            }
            int title_id = getItem(position);
            TextView tvTitle = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title"));
            // setText(int) loads title_id as a string resource, while the tip below is set as
            // plain text.
            tvTitle.setText(title_id);
            TextView tvTip = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_menu_tip"));
            tvTip.setText(menuTips[position]);
            return rootView;
        }
    }
}
