/*
 * Fragment that shows an HTML warning text with two buttons, each of which finishes the hosting
 * activity. When the flag stored under need_logout is set, either button first marks the current
 * user logged out and queues a task that ends the session. newInstance puts the text and the flag
 * into the argument bundle.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.view.FloatingWindowManager;

public class WarningFragment extends BaseFragment implements FragmentBackHandler {

    private View rootView;

    /**
     * The second parameter is the flag stored under need_logout. bindViews reads both values back
     * from the arguments, so the fragment must be created through this method with its arguments
     * set.
     */
    public static Fragment newInstance(String content, boolean msg) {
        Fragment fragment = new WarningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("warning_content", content);
        bundle.putBoolean("need_logout", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is re-created. On reuse it is first detached
        // from its old parent, because a view that still has a parent cannot be added to a new
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_child_defend_warning_layout"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Listeners are bound again on each call, including when the cached view is reused.
        bindViews();
        return rootView;
    }

    private void bindViews() {
        TextView contentTv = rootView.findViewById(
                ResourceIds.getResourceId("id", "mumu_sdk_warning_content"));
        View closeBtn = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_close_btn"));
        View enterBtn = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_warning_btn"));
        String content = (String) getArguments().get("warning_content");
        final boolean msg = (boolean) getArguments().get("need_logout");
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The content is parsed as HTML, and the TextView lets it scroll.
        contentTv.setText(Html.fromHtml(content));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before finishWithoutResult, so its pending task is queued before the
                // activity is asked to finish.
                if (msg) {
                    logoutAndExit();
                }
                getBaseActivityApi().finishWithoutResult(mAc);
            }
        });
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg) {
                    logoutAndExit();
                }
                getBaseActivityApi().finishWithoutResult(mAc);
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Marks the stored user logged out and saves it. This step is skipped when there is no current
     * user.
     */
    private void logoutAndExit() {
        UserInfo2 current = AccountManager.getInstance().getCurrentUser();
        if (current != null) {
            current.setLogin(false);
            StatisticsTracker.onLogout();
            // 更新 current 的登录状态
            AccountManager.getInstance().saveUser(current);
        }

        // 通知游戏登出
        Logger.info("[app <-- sdk] gameInfo");
        BaseActivity activityApi = getBaseActivityApi();
        // Without a base activity, no task is queued, so none of the four steps below run.
        if (activityApi != null){
            activityApi.addPendingTask(new Runnable() {
                @Override
                public void run() {
                    ActivityCollector.finishActivityByName("com.obbedex.services.activity.H5LaunchActivity");
                    FloatingWindowManager.getInstance().hideBall();
                    MuMuApiImpl.getInstance().getHandler().onLogout(202);
                    HeartBeatManager.getInstance().setEnabled(false);
                }
            });
        }
    }
}
