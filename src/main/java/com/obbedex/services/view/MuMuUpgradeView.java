/*
 * Shows download progress inside an inflated layout made of a progress bar, a progress text, a
 * tips text and a loading spinner. Callers push values through updateProgress or setProgressText.
 * They switch the look with setState, which toggles the tips and spinner and recolours the
 * progress text for each state. All four child views must exist in the layout, because no method
 * checks them for null.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.UpgradeStatus;

public class MuMuUpgradeView extends RelativeLayout {
    private TextView tipsText;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;
    private TextView progressText;

    public MuMuUpgradeView(Context context) {
        this(context, null);
    }

    public MuMuUpgradeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the layout is inflated exactly once whichever
     * constructor the framework or a caller uses.
     */
    public MuMuUpgradeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the layout straight into this view as its children, then caches the four children,
     * each looked up by resource name.
     */
    private void initViews(Context context) {
        inflate(context, ResourceIds.getResourceId("layout","mumu_sdk_upgrade_view"), this);
        tipsText = findViewById(ResourceIds.getResourceId("id","mumu_sdk_upgrade_tips"));
        loadingBar = findViewById(ResourceIds.getResourceId("id","mumu_sdk_upgrade_loading"));
        progressBar = findViewById(ResourceIds.getResourceId("id","mumu_sdk_upgrade_progress_bar"));
        progressText = findViewById(ResourceIds.getResourceId("id","mumu_sdk_upgrade_progress_tips"));
    }

    /**
     * The bar value and the label are set independently, so the caller keeps them consistent, e.g.
     * 42 together with "42%".
     */
    public void updateProgress(int progress, String progressStr) {
        progressBar.setProgress(progress);
        progressText.setText(progressStr);
    }

    /**
     * A null state throws NullPointerException, because switching on a null enum does. PAUSE
     * changes only the progress text and leaves the tips and spinner as the previous state left
     * them.
     */
    public void setState(UpgradeStatus.State state) {
        switch (state) {
            case DOWNLOAD:
                tipsText.setVisibility(GONE);
                loadingBar.setVisibility(VISIBLE);
                progressText.setTextColor(getResources().getColor(ResourceIds.getResourceId("color","mumu_sdk_global_white_50")));
                break;
            case ERROR:
                tipsText.setVisibility(VISIBLE);
                loadingBar.setVisibility(GONE);
                tipsText.setText(ResourceIds.getResourceId("string","mumu_sdk_upgrade_tips_download_err"));
                progressText.setTextColor(getResources().getColor(ResourceIds.getResourceId("color","mumu_sdk_upgrade_text_color_red")));
                break;
            // DONE overrides whatever progress text and value were shown before, putting the bar
            // at 100 and showing a success message.
            case DONE:
                tipsText.setVisibility(VISIBLE);
                loadingBar.setVisibility(GONE);
                tipsText.setText(ResourceIds.getResourceId("string","mumu_sdk_upgrade_tips_download_success"));
                progressText.setTextColor(getResources().getColor(ResourceIds.getResourceId("color","mumu_sdk_upgrade_text_color_blue")));
                progressText.setText(ResourceIds.getResourceId("string","mumu_sdk_upgrade_download_success"));
                progressBar.setProgress(100);
                break;
            case PAUSE:
                progressText.setTextColor(getResources().getColor(ResourceIds.getResourceId("color","mumu_sdk_global_white_50")));
                progressText.setText(ResourceIds.getResourceId("string","mumu_sdk_upgrade_err_user_pause"));
                break;
        }
    }

    public void setProgressText(String text){
        progressText.setText(text);
    }
}
