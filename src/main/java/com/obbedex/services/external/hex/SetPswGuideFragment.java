/*
 * Shows a page that leads the user to set a pay password, with a title bar and one action button.
 * The left title button triggers mAc's back handling. The right one calls closeWithCheckPayStatus
 * and finishes mAc only when that returns false. The action button starts pay-password
 * verification through IdentifyUserFragment with the goods-info fragment tag.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.NewTitleBarView;

public class SetPswGuideFragment extends BaseFragment {
    public static SetPswGuideFragment newInstance() {
        return new SetPswGuideFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_set_psw_guide_page"), container, false);
        NewTitleBarView titleBar = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_psw_title_bar_view"));
        titleBar.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling rather than popping this fragment
                // directly.
                mAc.onBackPressed();
            }
        });
        titleBar.showTitle(true, getString(ResourceIds.getResourceId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content")));
        titleBar.setRightButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAc is finished here only when closeWithCheckPayStatus returns false.
                if (!closeWithCheckPayStatus()) {
                    mAc.finish();
                }
            }
        });
        View openBtn = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_psw_set_btn"));
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag names the goods-info fragment, and false is passed through as given.
                IdentifyUserFragment.startPayPasswordVerify(mAc, "fragment_tag_goods_info", false);
            }
        });
        return root;
    }
}
