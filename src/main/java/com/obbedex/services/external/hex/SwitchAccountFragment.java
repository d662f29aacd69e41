/*
 * Lists the stored accounts in a grid and lets the user switch to one or start adding another.
 * Switching logs out the current user, both locally and through the SDK handler, makes the chosen
 * user current, then logs in with its saved token. If the token login fails, the account is
 * removed from the list and the store, and the login screen opens prefilled with its mobile or
 * username. Back and the title back button both call back(); the close button finishes the host
 * activity.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.view.FloatingWindowManager;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;

public class SwitchAccountFragment extends BaseFragment implements FragmentBackHandler {

    private ArrayList<UserInfo2> accountList;
    private SimpleListAdapter<UserInfo2> accountAdapter;

    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Layouts, ids and strings are looked up by name at runtime through ResourceIds, not
        // through generated R fields.
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_uc_switch_account"), container, false);
        TitleBarView titleBarView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBarView.showBackNewTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_switch_account")));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAc.finish();
            }
        });

        View addAccountBt = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_add_account_btn"));
        addAccountBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launching the add-account screen needs an Activity. It uses the floating ball
                // view's context, but only when that context is an Activity.
                Activity activity = null;
                FloatingWindowManager.FloatingBall floatingBall = FloatingWindowManager.getInstance().getBall();
                if (floatingBall != null) {
                    View ball = floatingBall.getBallView();
                    if (ball != null) {
                        if (ball.getContext() instanceof Activity) {
                            activity = (Activity) ball.getContext();
                        }
                    }
                }

                // Logout happens before the launch, and even when no activity was found, so the
                // session ends even if no login screen follows.
                MuMuApiImpl.getInstance().realLogout(mAc, 203);
                Bundle arguments = new Bundle();
                arguments.putBoolean("default_account", false);
                if (activity != null) {
                    LaunchDispatcher.launchWithTypeAndExtras(activity, 1, arguments);
                }
            }
        });
        GridView accountListView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_message_list"));

        // The adapter wraps this same list object, so removals made in removeAccount appear after
        // notifyDataSetChanged.
        accountList = AccountManager.getInstance().getAllUsers();
        accountAdapter = new SimpleListAdapter<UserInfo2>(accountList, ResourceIds.getResourceId("layout", "mumu_sdk_share_login_item")) {
            @Override
            public void bindView(SimpleListAdapter.ViewHolder h, UserInfo2 data) {
                h.setText2(ResourceIds.getResourceId("id", "mumu_sdk_bill_item_name"), data.getUsername() + "  >");
            }
        };

        accountListView.setAdapter(accountAdapter);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsTracker.trackEvent("切换账号", "点击账号并执行切换账号");
                final UserInfo2 user = (UserInfo2) accountAdapter.getItem(position);
                // The tracker gets the clicked user's uid before the token login has answered.
                StatisticsTracker.setUserId(user.getUid());
                switchAccount(user);
            }
        });

        StatisticsTracker.trackPage("切换账号");
        return view;
    }

    private void switchAccount(final UserInfo2 user) {
        UserInfo2 current = AccountManager.getInstance().getCurrentUser();
        // With no current user, the local logout is skipped, but the SDK handler's onLogout below
        // still fires.
        if (current != null) {
            current.setLogin(false);
            StatisticsTracker.onLogout();
            AccountManager.getInstance().logoutUser(current);

        }
        MuMuApiImpl.getInstance().getHandler().onLogout(203);
        ActivityCollector.finishActivityByName("com.obbedex.services.activity.H5LaunchActivity");
        // The chosen user becomes current before the token login answers. onError only shows the
        // message and leaves this user current.
        AccountManager.getInstance().setCurrentUser(user);
        LoginEvents.loginByToken(getActivity(), user.getToken(), new LoginEvents.TokenLoginListener() {
            @Override
            public void onSuccess(MuMuLoginInfo loginInfo) {
                // On success, the launch activity is closed and the source is set to 103. The
                // login callback is then registered again before the SDK handler hears of the
                // login.
                ActivityCollector.finishActivityByName("com.obbedex.services.activity.LaunchActivity");
                loginInfo.setSource(103);
                MuMuApi.getInstance().registerLoginCallback();
                MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
                AnalyticsTracker.getInstance().setUserId(String.valueOf(user.getUid()));
                ToastUtils.show(ResourceIds.getResourceId("string", "mumu_sdk_user_center_switch_account_already"));
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(message);
            }

            @Override
            public void onFailure(String message) {
                // Unlike onError, onFailure drops the account as a server-side failure. That skips
                // the server logout call and opens the prefilled login screen.
                removeAccount(user, true);
            }
        });
    }

    private void removeAccount(UserInfo2 user, boolean isFromServerError) {
        if (user == null) {
            return;
        }
        // 非服务端错误时，通知服务端登出
        if (!isFromServerError) {
            // The logout response is only logged on error; success needs no action.
            ApiCallback<BaseResponse> handler = new ApiCallback<BaseResponse>(getActivity()) {

                @Override
                public void onError(int code, String message) {
                    Logger.log("logout result: " + message);
                }

                @Override
                public void onSuccess(BaseResponse data) {
                }
            };

            ApiClient.getInstance().logout(handler);
        }

        UserInfo2 found = null;
        // The entry is matched by uid, so it is removed even when the list holds a different
        // object for the same user.
        for (UserInfo2 p : accountList) {
            if (p.getUid() == user.getUid()) {
                found = p;
                break;
            }
        }
        if (found != null) {
            accountList.remove(found);
        }
        accountAdapter.notifyDataSetChanged();
        // The store is given the passed user, not the list entry found above.
        AccountManager.getInstance().removeUser(user);

        if (isFromServerError) {
            Bundle bundle = new Bundle();
            String mobile = user.getMobile();
            String userId = user.getUsername();
            // The mobile is preferred and the username is used only when the mobile is empty. With
            // both empty, the login screen launches with an empty bundle.
            if (!TextUtils.isEmpty(mobile)) {
                bundle.putString("prefer_mobile", mobile);
            } else if (!TextUtils.isEmpty(userId)) {
                bundle.putString("prefer_id", userId);
            }
            LaunchDispatcher.launchWithExtras(mAc, bundle);
        }
    }
}
