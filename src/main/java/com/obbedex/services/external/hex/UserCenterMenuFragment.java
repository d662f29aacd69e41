/*
 * Shows the user center settings menu as a list whose rows are string resource ids. Each tapped
 * row leads to its screen, the feedback page or a logout confirmation. The adapter uses each row's
 * string id as both its label and its item id, so the click handler matches on the id rather than
 * the position. Logging out launches the login flow with a preferred mobile number or user id,
 * asks the server to log out, and clears the local session and account records.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;

public class UserCenterMenuFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Row order of the full menu. Each entry is a string resource id, looked up by name once, when
     * the class is initialized.
     */
    private static final int[] menuItemIds = {
            ResourceIds.getResourceId("string", "mumu_sdk_user_center_switch_account"),
            ResourceIds.getResourceId("string", "mumu_sdk_user_center_bind_account_and_set_password"),
            ResourceIds.getResourceId("string", "mumu_sdk_user_center_feedback_title"),
            ResourceIds.getResourceId("string", "mumu_sdk_exit_login")
    };

    /**
     * The same menu without the switch-account row, used when AppFlags reports account switching
     * as hidden.
     */
    private static final int[] menuItemIdsNoSwitch = {
            ResourceIds.getResourceId("string", "mumu_sdk_user_center_bind_account_and_set_password"),
            ResourceIds.getResourceId("string", "mumu_sdk_user_center_feedback_title"),
            ResourceIds.getResourceId("string", "mumu_sdk_exit_login")
    };


    private MenuAdapter menuAdapter;

    public static UserCenterMenuFragment newInstance() {
        return new UserCenterMenuFragment();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed: the fragment handles it itself and returns true, so the host
        // takes no further action.
        back();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(ResourceIds.getResourceId("layout","mumu_sdk_uc_menu"), container, false);
        TitleBarView titleBarView = viewRoot.findViewById(ResourceIds.getResourceId("id","mumu_sdk_feedback_title_bar_view"));
        titleBarView.showBackNewTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceIds.getResourceId("string","mumu_sdk_user_center_setting")));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the whole hosting activity, not only this fragment.
                mAc.finish();
            }
        });
        titleBarView.hideBackButtons();

        ListView listView = viewRoot.findViewById(ResourceIds.getResourceId("id","mumu_sdk_uc_message_list"));
        // The row set is chosen once per view creation; the flag is not checked again while this
        // view exists.
        menuAdapter = new MenuAdapter(AppFlags.isSwitchAccountHidden() ? menuItemIdsNoSwitch : menuItemIds);
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表项 id 即菜单标题的字符串资源 id
                int titleId = (int) id;
                if (titleId == ResourceIds.getResourceId("string","mumu_sdk_user_center_switch_account")) {
                    StatisticsTracker.trackEvent("设置", "切换账号");
                    entry(new SwitchAccountFragment(), true);
                } else if (titleId == ResourceIds.getResourceId("string","mumu_sdk_user_center_change_phone")) {
                    entry(ChangePhoneFragment.newInstance(), true);
                } else if (titleId == ResourceIds.getResourceId("string","mumu_sdk_user_center_bind_account_and_set_password")) {
                    StatisticsTracker.trackEvent("设置", "账号与安全");
                    entry(new AccountSecurityFragment(), true,"AccountManageFragment");
                } else if (titleId == ResourceIds.getResourceId("string","mumu_sdk_user_center_feedback_title")) {
                    try {
                        // If opening the feedback page throws, the activity is not finished and no
                        // event is tracked; the error is only printed.
                        MuMuUtils.openFeedbackPage(getActivity(), "SDK个人中心设置页");
                        mAc.finish();
                        StatisticsTracker.trackEvent("设置", "意见反馈");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (titleId == ResourceIds.getResourceId("string","mumu_sdk_exit_login")) {
                    StatisticsTracker.trackEvent("设置", "退出登录");
                    // Logout is not done here. It waits for the dialog's confirm callback.
                    showLogoutConfirm();
                } else if (titleId == ResourceIds.getResourceId("string","mumu_sdk_user_center_wechat_title")) {
                    UserInfo3 uInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
                    // A user with WeChat already bound only sees a message. Otherwise the WeChat
                    // login screen opens with "from" set to 2.
                    if (uInfo != null && uInfo.isBindWechat()) {
                        ToastUtils.show("已经绑定微信了，解绑页面待完成");
                    } else {
                        WechatLoginFragment wechatLoginFragment = new WechatLoginFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 2);
                        wechatLoginFragment.setArguments(bundle);
                        entry(wechatLoginFragment, true);
                    }
                }
            }
        });
        StatisticsTracker.trackPage("设置");
        return viewRoot;
    }

    /**
     * Tracks the confirmation page and shows the dialog. Only onConfirm leads to logout, passing
     * on whether the user chose to unregister.
     */
    private void showLogoutConfirm() {
        StatisticsTracker.trackPage("退出登录");
        LogoutDialog.show(mAc, new LogoutDialog.LogoutListener() {
            @Override
            public void onConfirm(boolean isUnregister) {
                StatisticsTracker.trackEvent("退出登录", "点击退出登录");
                UserCenterMenuFragment.this.logout(isUnregister);
            }
        });
    }

    /**
     * Steps run in this order: remove the current user from the list returned by getAllUsers,
     * launch the login flow with a hint, send the server logout, then clear local state. The
     * server's result is only logged on error, and the local logout goes ahead without waiting for
     * it.
     */
    private void logout(boolean isUnregister) {
        UserInfo2 currentUserInfo = AccountManager.getInstance().getCurrentUser();
        if (null != currentUserInfo) {
            ArrayList<UserInfo2> accountUserInfos = AccountManager.getInstance().getAllUsers();
            // Matches by uid and breaks right after removing, so the loop never advances its
            // iterator after the list has changed.
            for (UserInfo2 userInfo : accountUserInfos) {
                if (userInfo.getUid() == currentUserInfo.getUid()) {
                    accountUserInfos.remove(userInfo);
                    break;
                }
            }
        }

        int preferId = AccountManager.getInstance().getCurrentUserId();
        String preferMobile = "";
        if (currentUserInfo != null && currentUserInfo.isBindMobile()) {
            preferMobile = currentUserInfo.getMobile();
        }

        // Hint priority: a bound mobile number, else the user id when it is nonzero, else no hint.
        // For example, uid 5 with no bound mobile puts prefer_id=5.
        Bundle extras = new Bundle();
        if (!TextUtils.isEmpty(preferMobile)) {
            extras.putString("prefer_mobile", preferMobile);
        } else if (preferId != 0) {
            extras.putInt("prefer_id", preferId);
        }
        // The hint values were captured above, before the user is logged out below.
        LaunchDispatcher.launchWithTypeAndExtras(mAc, 1, extras);

        ApiClient.getInstance().logout(new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.log("logout result: " + errorMsg);
            }

            @Override
            public void onSuccess(BaseResponse response) {

            }
        });
        MuMuApiImpl.getInstance().realLogout(mAc, 204);
        // Local logout runs right after the server request is sent, without waiting for its reply.
        AccountManager.getInstance().logoutUser(currentUserInfo);
        // On unregister, the user is left in the share-login list; only a plain logout removes
        // them there.
        if (!isUnregister) {
            ShareLoginManager.instance.removeLoginUser(currentUserInfo);
        }
    }


    /**
     * Adapter over the chosen id array. For each position, the item and the item id are the same
     * string resource id.
     */
    private class MenuAdapter extends BaseAdapter {

        private final int[] itemIds;
        MenuAdapter(int[] itemIds) {
            this.itemIds = itemIds;
        }

        @Override
        public int getCount() {
            return itemIds.length;
        }

        @Override
        public Integer getItem(int position) {
            return itemIds[position];
        }

        @Override
        public long getItemId(int position) {
            return (long) itemIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row view when the list offers one, and inflates a new row only
            // when it does not.
            if (null == view) {
                view = LayoutInflater.from(getActivity()).inflate(ResourceIds.getResourceId("layout","mumu_sdk_uc_menu_item"), parent, false);
            }

            int titleId = getItem(position);
            TextView textTitle = view.findViewById(ResourceIds.getResourceId("id","mumu_sdk_title"));
            // setText(int) treats titleId as a string resource and shows that string's text.
            textTitle.setText(titleId);

            return view;
        }
    }
}
