/*
 * Builds the bound-phone page. It has a title bar whose close and back buttons leave the page, the
 * current mobile number from AccountManager, and a change button. The change button opens the
 * identity check that leads to binding a new number. The number is read once, when the view is
 * created, so it is not refreshed while this view stays alive; it updates only when the view is
 * built again.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.TitleBarView;

/**
 * 我的手机号：显示已绑定的手机号，可进入更换手机号流程 (先验证身份，再绑定新号码)。
 */
public class MobileBindFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        View rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_uc_mobile_bind"), container, false);
        TitleBarView titleBarView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_account_mobile")));

        ((TextView) rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_mobile_number")))
                .setText(AccountManager.getInstance().getMobile());
        // This button and the title bar are looked up without null checks, so the layout must
        // contain these ids.
        rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_mobile_change"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts identity verification in bind-phone mode on the host activity
                        // mAc.
                        IdentifyUserFragment.startBindPhone(mAc);
                    }
                });
        return rootView;
    }
}
