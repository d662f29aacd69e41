/*
 * newInstance picks the page: the plain SDK-coin success result when a pay password exists, or
 * this offer page when none does. The close button and the back key both end the pay flow with
 * SUCCESS through the host BaseActivity, because the purchase itself already succeeded. The set
 * button instead starts pay-password verification for the host activity, passing the goods-info
 * tag, and does not finish the pay flow.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.NewTitleBarView;

/**
 * Page after a successful coin purchase. With a pay password already set it is the plain success
 * result. Without one it offers to set it now; leaving the offer, or finishing the password set-up
 * (which checks the pay status), ends the pay flow as a success.
 */
public class PasswordSetupPage extends BaseFragment implements FragmentBackHandler {

    public static Fragment newInstance(boolean payPasswordSet) {
        if (payPasswordSet) {
            // Returns a different Fragment type, so callers must not cast the result to
            // PasswordSetupPage.
            return PayResultFragment.newInstance(Const.PayChannel.SDK_COIN, PayResult.SUCCESS, null);
        }
        return new PasswordSetupPage();
    }

    private void finishWithSuccess() {
        // Does nothing when there is no host BaseActivity, and the page then stays open.
        BaseActivity baseActivity = getBaseActivityApi();
        if (baseActivity != null) {
            baseActivity.finishPay(PayResult.SUCCESS, mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        finishWithSuccess();
        // Reports the back key as handled after ending the pay flow, so leaving this page always
        // counts as a successful payment.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_set_psw_guide_page"), container, false);
        NewTitleBarView titleBar = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_psw_title_bar_view"));
        // The success title is shown while the offer is on screen, since the coins are already
        // bought at this point.
        titleBar.showTitle(true, getString(ResourceIds.getResourceId("string", "mumu_sdk_pay_success")));
        titleBar.setRightButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSuccess();
            }
        });
        View setButton = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_psw_set_btn"));
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyUserFragment.startPayPasswordVerify(mAc, "fragment_tag_goods_info", false);
            }
        });
        return root;
    }
}
