/*
 * Login page listing the accounts in the shared login store. onCreateView queries the store once
 * and builds the list. A tap sends that account's platform token through LoginEvents.loginByToken,
 * and the listener picks the next step. Success hands the login to the hosting BaseActivity, a
 * rejected token removes the account and opens SMS login, and an error only shows the message.
 * Closing the page or pressing back cancels the whole login through the login callback.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginCallback;
import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;

/**
 * Quick login with an account already logged in on this device through the shared login store
 * (ShareLoginManager). Tapping an account logs in with its platform token. When the token is no
 * longer valid, the account is dropped from the store and SMS login opens with its mobile filled
 * in; "other login" opens SMS login empty.
 */
public class ShareLoginFragment extends LoginBaseFragment implements FragmentBackHandler {
    private SimpleListAdapter<GameUserInfo> adapter;

    @Override
    public int getPageType() {
        // Page type 4; openSmsLogin passes it on as FROM_KEY.
        return 4;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_share_login"), container, false);
        TitleBarView2 titleBar = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setTitles(ResourceIds.getResourceId("string", "mumu_sdk_share_login_title"), ResourceIds.getResourceId("drawable", "mumu_sdk_logo2"), -1, -1);
        titleBar.setCloseListener(new ViewUtils.ClickAction() {
            @Override
            public void perform() {
                cancelLogin();
            }
        });
        // Hidden when the flag says so, which leaves back as the way to cancel.
        if (AppFlags.shouldHideCloseButton()) {
            titleBar.hideCloseButton();
        }

        ArrayList<GameUserInfo> users = ShareLoginManager.instance.queryAllUsers();
        // A null from the store is treated as no accounts, so the list shows empty.
        if (users == null) {
            users = new ArrayList<>();
        }
        // The list is queried once; an account removed from the store stays in this list until the
        // page is built again.
        adapter = new SimpleListAdapter<GameUserInfo>(users, ResourceIds.getResourceId("layout", "mumu_sdk_share_login_item")) {
            @Override
            public void bindView(SimpleListAdapter.ViewHolder h, GameUserInfo data) {
                // Shows the mobile, or the user id when the mobile is empty; e.g. no mobile and id
                // 123 shows "123  >".
                String name = TextUtils.isEmpty(data.getMobile()) ? String.valueOf(data.getUserId()) : data.getMobile();
                h.setText2(ResourceIds.getResourceId("id", "mumu_sdk_bill_item_name"), name + "  >");
            }
        };
        ListView listView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_share_login_list"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                loginWith(adapter.getItem(position));
            }
        });

        view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_share_login_other")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null user: SMS login opens with nothing filled in.
                openSmsLogin(null);
            }
        });
        reportPageEnter();
        return view;
    }

    private void loginWith(final GameUserInfo user) {
        // The outcome arrives in one of three callbacks; only onFailure changes the shared store.
        LoginEvents.loginByToken(mAc, user.getPlatformToken(), new LoginEvents.TokenLoginListener() {
            @Override
            public void onSuccess(MuMuLoginInfo info) {
                reportAction(true);
                BaseActivity baseActivity = getBaseActivityApi();
                // With no BaseActivity host, the success is reported but not passed on.
                if (baseActivity != null) {
                    baseActivity.notifyLoginSuccess(info, mAc);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The shared token is no longer valid.
                reportAction(false);
                // Removed before SMS login opens, so later store queries no longer return the
                // rejected account.
                ShareLoginManager.instance.removeGameUser(user);
                ToastUtils.show(msg);
                openSmsLogin(user);
            }

            // Unlike onFailure, the account stays in the store and the page stays open.
            @Override
            public void onError(String msg) {
                reportAction(false);
                ToastUtils.show(msg);
            }
        });
    }

    private void openSmsLogin(@Nullable GameUserInfo user) {
        Bundle args = new Bundle();
        args.putInt(FROM_KEY, getPageType());
        if (user != null) {
            // Both the id and the mobile go along, so SMS login can start with this account's
            // number.
            args.putInt(BaseFragment.EXTRA_SHARED_PAGE_USER_ID, user.getUserId());
            args.putString(BaseFragment.EXTRA_SHARED_PAGE_MOBILE, user.getMobile());
        }
        Fragment f = new SmsLoginFragment();
        f.setArguments(args);
        entry(f);
    }

    private void cancelLogin() {
        LoginCallback loginManager = getLoginManager();
        // With no login callback, nothing is cancelled.
        if (loginManager != null) {
            loginManager.onCancel(mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        cancelLogin();
        // Returning true consumes back, so back never pops this page; it cancels the login
        // instead.
        return true;
    }
}
