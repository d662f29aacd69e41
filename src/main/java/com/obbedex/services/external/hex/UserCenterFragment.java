/*
 * Shows the account-center screen: the user ID, a phone/expiry line, the VIP level, growth
 * progress and a grid of menu entries. onCreateView inflates the layout once and binds it from the
 * user info cached by AccountManager. loadUserInfo then fetches fresh data and, if the fragment is
 * still attached, saves it, refreshes the header and redraws the grid. The userInfo field is
 * shared by the header code, the click handlers and GridAdapter. Tapping the VIP entry launches a
 * URL for a result and hides the root view, and onActivityResult shows the view again.
 */
package com.obbedex.services.external.hex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.view.TitleBarView;

public class UserCenterFragment extends BaseFragment {
    private TitleBarView titleBar;
    private View contentView;
    /**
     * May be null until cached or fetched data is present; GridAdapter treats null as an empty
     * grid.
     */
    private UserInfo3 userInfo;
    private TextView phoneText;
    private TextView levelText;
    private TextView growthText;
    private ProgressBar growthBar;
    private GridAdapter adapter;
    /**
     * Static, so every instance passes the same request code, 1, to launched URLs.
     */
    private static int requestCode = 1;

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is kept in the field, so inflating and binding happen only on the first
        // call.
        if (contentView == null) {
            contentView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_user_center"), container, false);
            initViews();
        } else {
            // The inflated view is reused; it is detached from its old parent before being returned again.
            boolean isDirty = !contentView.isDirty();
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.endViewTransition(contentView);
                viewGroup.removeView(contentView);
            }

            if (isDirty) {
                initViews();
            }
        }

        // Runs on every view creation, including reuse, so the data is refetched each time the
        // view is created.
        loadUserInfo();
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        View root = getRootView();
        // Undoes the GONE set by the VIP click; request and result codes are not checked, so any
        // returning result restores visibility.
        if (root != null && root.getVisibility() != View.VISIBLE) {
            root.setVisibility(View.VISIBLE);
        }
    }

    private void loadUserInfo() {
        ApiClient.getInstance().fetchUserInfo(0, new ApiCallback<UserInfoResponse>(getActivity()) {
            @Override
            public void onSuccess(UserInfoResponse data) {
                // The callback can arrive after the fragment is detached; isAdded guards the view
                // and resource access below.
                if (UserCenterFragment.this.isAdded()) {
                    UserCenterFragment.this.userInfo = UserInfo3.convert(data);
                    AccountManager.getInstance().saveUserInfo(UserCenterFragment.this.userInfo);
                    titleBar.setUnreadVisible(UserCenterFragment.this.userInfo != null && userInfo.getUnreadMsgCount() > 0);
                    UserCenterFragment.this.adapter.notifyDataSetChanged();
                    VipLevelInfo vipLevelInfo = userInfo.getVipInfo();
                    // The nickname fills the first part of this line; if it is empty, showPhone
                    // substitutes the not-bound string.
                    UserCenterFragment.this.showPhone(userInfo.getNickName(), vipLevelInfo != null ? vipLevelInfo.getExpiredAt() : null);
                    UserCenterFragment.this.updateLevel(vipLevelInfo != null ? vipLevelInfo.getLevel() : 0, vipLevelInfo != null ? vipLevelInfo.getLevelName() : null);
                    // Without VIP info the defaults are 1, 0 and an empty distance, so the growth
                    // bar is reset rather than left at its old value.
                    UserCenterFragment.this.updateGrowth(vipLevelInfo != null ? vipLevelInfo.getCurrentExp() : 1, vipLevelInfo != null ? vipLevelInfo.getPromotionProgress() : 0, vipLevelInfo != null ? vipLevelInfo.getNextLevelDistance() : "");
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private void initViews() {
        // offsetTop is only logged.
        int offsetTop = getResources().getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_dialog_growth_bar_margin_top"));
        Logger.log("init", "size: " + offsetTop);
        titleBar = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.showLogoTitle(getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_title")));
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // Cached info for the current user fills the header before the fetch completes; it can be
        // null.
        userInfo = AccountManager.getInstance().getUserInfo(AccountManager.getInstance().getCurrentUserId());
        VipLevelInfo vipLevelInfo = userInfo != null ? userInfo.getVipInfo() : null;
        titleBar.setupMenuIcons();
        titleBar.setUnreadVisible(userInfo != null && userInfo.getUnreadMsgCount() > 0);
        TextView nickText = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_nickname"));
        String uidText = String.format(getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_id")), String.valueOf(AccountManager.getInstance().getCurrentUserId()));
        nickText.setText(uidText);
        levelText = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_level"));
        phoneText = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_phone"));
        growthText = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_growth_text"));
        growthBar = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_growth_bar"));
        // The cached mobile is shown. Level and growth keep their layout defaults when no VIP info
        // is cached.
        showPhone(AccountManager.getInstance().getMobile(), vipLevelInfo != null ? vipLevelInfo.getExpiredAt() : null);
        if (vipLevelInfo != null) {
            updateLevel(vipLevelInfo.getLevel(), vipLevelInfo.getLevelName());
            updateGrowth(vipLevelInfo.getCurrentExp(), vipLevelInfo.getPromotionProgress(), vipLevelInfo.getNextLevelDistance());
        }
        TextView vipView = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_vip_entry"));
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the URL reflects the latest fetched info rather than what
                // was bound at startup.
                VipLevelInfo vipLevelInfo = UserCenterFragment.this.userInfo != null ? UserCenterFragment.this.userInfo.getVipInfo() : null;
                // Auth params are joined with "&"; with no VIP info an empty URL is launched.
                String vipUrl = vipLevelInfo != null ? vipLevelInfo.getUrl() + "&" + ApiClient.getInstance().getAuthParams() : null;
                if (vipUrl == null) {
                    vipUrl = "";
                }

                Analytics.track("vip_clicked");
                MultiLaunchHelper.launchUrlForResult(mAc, vipUrl, requestCode);
                // Hides the whole page while the launched screen is on top; onActivityResult
                // restores it.
                getRootView().setVisibility(View.GONE);
            }
        });
        GridView gridView = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_grid"));
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                MenuItemInfo data = adapter.getItem(position);
                String action = data.getAction();
                // The event name is the action in lower case, e.g. "change_psw" tracks
                // "usercenter_change_psw".
                if (!TextUtils.isEmpty(action)) {
                    Analytics.track("usercenter_" + action.toLowerCase());
                }

                // Action type 2 opens the URL in an in-app web fragment, 3 launches it for a
                // result without hiding the page, and any other type routes by action name.
                if (data.getActionType() == 2) {
                    entry(WebLinkFragment.newInstance(data.getUrl()), true);
                } else if (data.getActionType() == 3) {
                    MultiLaunchHelper.launchUrlForResult(mAc, data.getUrl(), requestCode);
                } else {
                    UserCenterFragment.this.navigateTo(action);
                }

            }
        });
    }

    /**
     * Example: mobile "Guest" with expiry "X" shows "Guest X"; an empty mobile becomes the
     * not-bound string, and a null expiry adds nothing.
     */
    private void showPhone(String mobile, String expiredAt) {
        if (TextUtils.isEmpty(mobile)) {
            mobile = getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_not_bind_mobile_yet"));
        }

        if (expiredAt != null) {
            mobile = mobile + " " + expiredAt;
        }

        phoneText.setText(mobile);
    }

    /**
     * progress is measured against the ProgressBar's maximum; the level value and distance text
     * are formatted into the growth string.
     */
    private void updateGrowth(int level, int progress, String distance) {
        growthBar.setProgress(progress);
        growthText.setText(getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_growth"), Integer.valueOf(level), distance));
    }

    private void updateLevel(int vipLevel, String levelName) {
        // An empty name hides the label. Otherwise the label is shown and enabled only for a level
        // above 0, so level 0 gets the disabled look.
        if (TextUtils.isEmpty(levelName)) {
            levelText.setVisibility(View.GONE);
        } else {
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(levelName);
            levelText.setEnabled(vipLevel > 0);
        }
    }

    /**
     * Unknown or null actions match no branch and do nothing; only set_psw and change_psw call
     * entry without the second argument.
     */
    private void navigateTo(String action) {
        if ("set_psw".equals(action)) {
            this.entry(new PasswordFragment());
        } else if ("change_psw".equals(action)) {
            this.entry(ModifyPasswordFragment.newInstance());
        } else if ("change_mobile".equals(action)) {
            this.entry(ChangePhoneFragment.newInstance(), true);
        } else if ("feedback".equals(action)) {
            this.entry(FeedbackFragment.newInstance(), true);
        } else if ("my_message".equals(action)) {
            this.entry(MessageFragment.newInstance(), true);
        } else if ("coupon".equals(action)) {
            this.entry(WalletFragment.newInstance("coupon"), true);
        } else if ("gift".equals(action)) {
            this.entry(WebLinkFragment.newInstance(SdkPreferences.getGiftUrl()), true);
        } else if ("wallet".equals(action)) {
            this.entry(WalletFragment.newInstance("wallet"), true);
        }

    }

    /**
     * Builds grid cells from userInfo's menu items. The count and items are read live from the
     * field, so calling notifyDataSetChanged after replacing userInfo refreshes the grid.
     */
    private class GridAdapter extends BaseAdapter {
        ImageLoader imageLoader;

        ImageLoader.LoadOptions imageOptions;

        ImageLoader.LoadOptions labelOptions;


        /**
         * labelOptions loads from cache and local sources and is sized from two dimension
         * resources.
         */
        GridAdapter() {
            getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_item_icon_size"));
            int labelIconWidth = getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_spacing_normal"));
            int labelIconHeight = getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_coupon_item_height"));
            this.imageLoader = new ImageLoader(getActivity());
            this.labelOptions = (new ImageLoader.LoadOptions()).setCache(true).setLocal(true).size(labelIconHeight, labelIconWidth);
        }

        @Override
        public int getCount() {
            // Zero items when userInfo or its list is null, so getItem is only called for
            // positions inside the list.
            return UserCenterFragment.this.userInfo != null && userInfo.getItems() != null ? userInfo.getItems().size() : 0;
        }

        @Override
        public MenuItemInfo getItem(int position) {
            return userInfo.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call; convertView is not reused.
            View itemView = LayoutInflater.from(getContext()).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_user_center_item"), parent, false);
            MenuItemInfo item = this.getItem(position);
            TextView text = itemView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_item_title"));
            text.setText(item.getDisplayName());
            ImageView imageView = itemView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_item_icon"));
            this.imageLoader.display(item.getIcon(), imageView, this.imageOptions);
            ImageView labelView = itemView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_item_label"));
            if (!TextUtils.isEmpty(item.getLabelUrl())) {
                labelView.setVisibility(View.VISIBLE);
                this.imageLoader.display(item.getLabelUrl(), labelView, this.labelOptions);
            } else {
                labelView.setVisibility(View.GONE);
            }

            TextView countView = itemView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_item_count"));
            // The count badge appears only for a positive count; zero or a negative count hides
            // it.
            if (item.getCount() > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(Integer.toString(item.getCount()));
            } else {
                countView.setVisibility(View.GONE);
            }

            TextView unreadView = itemView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_item_unread"));
            // The unread marker likewise shows only for a positive unread count.
            unreadView.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            return itemView;
        }
    }
}
