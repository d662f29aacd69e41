/*
 * Shows an app upgrade screen and drives the download through UpgradeManager.instance. initViews
 * reads an UpgradeInfo2 from the fragment arguments, fills the tips and size text, wires buttons
 * that start, pause, resume, retry or install, and shows the PREPARE state; without that data it
 * finishes the activity and binds nothing. Once views are bound, onCreateView starts the upgrade
 * service and registers the fragment as a listener. The listener callbacks then move the screen
 * through the State values via setState. The listener is removed in onDestroy.
 */
package com.obbedex.services.external.hex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.activity.WorkServiceController;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.MuMuUpgradeView;

import java.io.Serializable;

/**
 * 升级展示 Fragment.
 */
public class UpgradeStatus extends BaseFragment implements FragmentBackHandler,
        UpgradeManager.UpgradeListener {

    /**
     * Kept for the fragment's lifetime and reused when the view is created again, so the views and
     * listeners bound to it outlive onDestroyView.
     */
    private View rootView;

    /**
     * displayLayout is shown only in PREPARE, and operateLayout in every other state.
     */
    private View displayLayout;
    private View operateLayout;
    private MuMuUpgradeView progressView;
    private View operateBoard;
    private View doneBoard;
    private Button pauseButton;
    private Button resumeButton;
    private Button retryButton;

    /**
     * Stays null unless the "upgrade_data" argument is an UpgradeInfo2. In that case initViews
     * finishes the activity and binds no views.
     */
    @Nullable
    private UpgradeInfo2 upgradeInfo;

    /**
     * 升级状态定义.
     */
    public enum State {
        // 准备下载
        PREPARE,
        // 下载中
        DOWNLOAD,
        // 暂停
        PAUSE,
        // 完成
        DONE,
        // 错误
        ERROR,
    }

    /**
     * 创建 UpgradeStatus 对象.
     */
    public static Fragment newInstance(@NonNull UpgradeInfo data) {
        // initViews reads back only what data.getUpgradeInfo() stores under "upgrade_data", and
        // accepts it only if it is an UpgradeInfo2.
        Fragment fragment = new UpgradeStatus();
        Bundle args = new Bundle();
        args.putSerializable("upgrade_data", data.getUpgradeInfo());

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置升级界面状态.
     */
    private void setState(State state) {
        // The error text is used only by the ERROR case.
        setState(state, "");
    }

    /**
     * 设置升级界面状态及错误信息.
     */
    private void setState(State state, String error) {
        // 状态
        displayLayout.setVisibility(State.PREPARE.equals(state) ?
                View.VISIBLE : View.GONE);
        // Each view's visibility depends on the state alone. For PAUSE, operateLayout,
        // operateBoard and resumeButton show, while displayLayout, doneBoard, pauseButton and
        // retryButton hide. The views must be bound first; the listener is registered only after
        // initViews has bound them.
        operateLayout.setVisibility(State.PREPARE.equals(state) ?
                View.GONE : View.VISIBLE);
        // 按钮区域
        operateBoard.setVisibility(State.DONE.equals(state) ? View.GONE : View.VISIBLE);
        doneBoard.setVisibility(State.DONE.equals(state) ? View.VISIBLE : View.GONE);
        // 下载操作按钮
        resumeButton.setVisibility(State.PAUSE.equals(state) ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(State.DOWNLOAD.equals(state) ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(State.ERROR.equals(state) ? View.VISIBLE : View.GONE);

        // PREPARE falls to default and leaves progressView as it was.
        switch (state) {
            case DOWNLOAD:
                progressView.setState(State.DOWNLOAD);
                // Every DOWNLOAD state resets the text to the default string. onProgress calls
                // setState first and then overwrites that text with the real sizes.
                progressView.setProgressText(getString(ResourceIds.getResourceId("string",
                        "mumu_sdk_upgrade_progress_default")));
                break;
            case PAUSE:
                progressView.setState(State.PAUSE);
                break;
            case DONE:
                progressView.setState(State.DONE);
                break;
            case ERROR:
                progressView.setState(State.ERROR);
                // The manager's error message is inserted into the error string template; from
                // setState(State) it is the empty string.
                progressView.setProgressText(String.format(getString(ResourceIds.getResourceId(
                        "string",
                        "mumu_sdk_upgrade_download_error")), error));
                break;
            default:
                break;
        }
    }

    /**
     * 上报埋点事件.
     */
    private void reportEvent(String type) {
        // Nothing is sent while upgradeInfo is null; otherwise the event carries version, url, md5
        // and size.
        if (upgradeInfo != null) {
            Analytics.trackUpgrade(type, upgradeInfo.getVersion(),
                    upgradeInfo.getUrl(), upgradeInfo.getMd5(), upgradeInfo.getSize());
        }
    }

    /**
     * 初始化界面组件.
     */
    private void initViews() {
        // 升级数据
        Serializable data = getArguments().getSerializable("upgrade_data");
        // A missing argument, or one of another type, leaves upgradeInfo as it was, which is null
        // on first creation.
        if (data instanceof UpgradeInfo2) {
            upgradeInfo = (UpgradeInfo2) data;
        }
        if (upgradeInfo == null) {
            // getBaseActivityApi may yield null, in which case nothing is finished. Either way the
            // method returns before any view is bound or any listener is set.
            BaseActivity baseActivity = getBaseActivityApi();
            if (baseActivity != null) {
                baseActivity.finishWithoutResult(mAc);
            }
            return;
        }

        // 按钮视图
        displayLayout = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_layout_display"));
        operateLayout = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_layout_operate"));
        progressView = rootView.findViewById(ResourceIds.getResourceId(
                "id", "mumu_sdk_upgrade_view"));
        operateBoard = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_board_operate"));
        doneBoard = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_board_done"));

        // 升级信息展示
        TextView tipsView = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_title"));
        TextView sizeView = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_description"));

        // 动作
        Button startButton = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_start"));
        Button quitButton = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_quit"));
        // 操作区域
        pauseButton = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_operate_pause"));
        resumeButton = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_operate_resume"));
        retryButton = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_operate_retry"));
        // 操作区域 -done
        Button retryDownloadButton = rootView.findViewById(ResourceIds.getResourceId(
                "id", "mumu_sdk_upgrade_done_retry"));
        Button doneButton = rootView.findViewById(ResourceIds.getResourceId("id",
                "mumu_sdk_upgrade_done_install"));

        // 填充数据
        tipsView.setText(upgradeInfo.getTips());
        // Converts bytes to megabytes. The 1.0 factor makes the division floating point, so
        // 5,242,880 bytes becomes 5.0 for the size string.
        double mb = 1.0 * upgradeInfo.getSize() / 1024 / 1024;
        sizeView.setText(String.format(getString(ResourceIds.getResourceId("string",
                "mumu_sdk_upgrade_tips_size")), mb));

        // 设置事件
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportEvent("upgrade_download");
                // retryDownloadButton on the done board calls the same method with true instead of
                // false.
                UpgradeManager.instance.startDownload(upgradeInfo, false);
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 特殊设备: 结束所有任务并退出进程
                if (ProcessChecker.isSpecialBuild()) {
                    // ActivityManager.getAppTasks exists only from API 21, so older versions skip
                    // closing tasks and go straight to System.exit.
                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityManager manager = (ActivityManager) getActivity()
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        if (manager != null) {
                            for (ActivityManager.AppTask appTask : manager.getAppTasks()) {
                                appTask.finishAndRemoveTask();
                            }
                        }
                    }
                    // Ends the whole process with status 0 after the tasks are removed.
                    System.exit(0);
                } else {
                    // 跳转到主页
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Opens the home screen with FLAG_ACTIVITY_CLEAR_TOP. Unlike the special-build
                    // path, this neither touches the download nor ends the process.
                    getActivity().startActivity(intent);
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradeManager.instance.pause();
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradeManager.instance.resume();
                reportEvent("upgrade_download");
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重试下载
                UpgradeManager.instance.startDownload(upgradeInfo, false);
                reportEvent("upgrade_install");
            }
        });

        // done界面
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradeManager.instance.install(getActivity());
                reportEvent("upgrade_install");
            }
        });
        retryDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradeManager.instance.startDownload(upgradeInfo, true);
            }
        });

        // 默认显示准备状态
        setState(State.PREPARE);
        reportEvent("upgrade_display");
    }

    @Override
    public void onComplete() {
        setState(State.DONE);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        setState(State.ERROR, errorMsg);
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        // 显示下载进度
        setState(State.DOWNLOAD);
        // Multiplying by 100 before dividing keeps whole-percent precision in long arithmetic, and
        // the result is clamped to 0..100. For example, 31,457,280 of 125,829,120 bytes gives
        // 3,145,728,000 / 125,829,120 = 25.
        int percent = (int) Math.max(0, Math.min(100, 100 * currentSize / totalSize));
        String message = String.format(getString(ResourceIds.getResourceId("string",
                "mumu_sdk_upgrade_progress")),
                1.0 * currentSize / 1024 / 1024, 1.0 * totalSize / 1024 / 1024);
        progressView.updateProgress(percent, message);
    }

    /**
     * The detail argument is not used; the screen only switches to DOWNLOAD.
     */
    @Override
    public void onStart(@NonNull UpgradeInfo2 detail) {
        // 开始下载事件
        setState(State.DOWNLOAD);
    }

    @Override
    public void onDownloadResume() {
        setState(State.DOWNLOAD);
    }

    @Override
    public void onDownloadPause() {
        setState(State.PAUSE);
    }

    /**
     * Returns true for every back press, whatever the state.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.getResourceId("layout",
                            "mumu_sdk_upgrade_layout"), container, false);
        } else {
            // A reused rootView may still be attached to the previous container, and a View can
            // have only one parent, so it is detached here. endViewTransition first ends any
            // removal animation still holding it.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Runs on every view creation, so the buttons are rebound, the screen returns to PREPARE
        // and upgrade_display is reported again.
        initViews();
        if (upgradeInfo == null) {
            // Without upgrade data, neither the service nor the listener is set up.
            return rootView;
        }

        // Started on every view creation that has upgrade data.
        WorkServiceController.startUpgradeService(getActivity());

        // 监听升级事件
        UpgradeManager.instance.addListener(this);

        // 返回View对象
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removed in onDestroy rather than onDestroyView. Since rootView is retained, callbacks
        // that arrive between the two still update the kept views.
        UpgradeManager.instance.removeListener(this);
        super.onDestroy();
    }
}
