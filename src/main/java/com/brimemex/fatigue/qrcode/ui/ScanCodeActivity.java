/*
 * Activity that only hosts the QR-resolve step. start stores the caller's IScanResultCallback in a
 * static field and launches the activity in a new task with app id and key as extras. onCreate
 * makes the window full screen with cutout layout, then shows a ResolveDialog built from those
 * extras and passes the stored callback to it. getResources resets the configuration to defaults,
 * so system font scaling does not change the layout.
 */
package com.brimemex.fatigue.qrcode.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.brimemex.fatigue.qrcode.open.IScanResultCallback;
import com.brimemex.fatigue.util.Logger;

public class ScanCodeActivity extends Activity {

    /**
     * Static so the callback given to start reaches the activity instance created later, since it
     * is not passed through the Intent; each start call replaces it.
     */
    private static IScanResultCallback resultCallback;

    private int appId;
    private String appKey;

    private FragmentManager fragmentManager;


    public static void start(Context context, int appId, String appKey, IScanResultCallback callback) {
        resultCallback = callback;
        Intent intent = new Intent(context, ScanCodeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("appId", appId);
        intent.putExtra("appKey", appKey);

        context.startActivity(intent);
    }

    // Keeps the default configuration (e.g. font scale) regardless of system settings
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        // Runs on every call, so the defaults are applied again each time resources are read,
        // returning the font scale to 1.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("FatiguePlatform", "ScanCodeActivity onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A font scale other than 1 means the system changed it; calling getResources resets it
        // before super handles the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The cutout mode field exists only from API 28; older devices keep their attributes as
        // they are.
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(layoutParams);


        showResolveDialog(getIntent());
    }

    private void showResolveDialog(Intent intent) {
        // A missing appId extra becomes 0 and a missing appKey becomes null; both go to
        // ResolveDialog as they are.
        appId = intent.getIntExtra("appId", 0);
        appKey = intent.getStringExtra("appKey");

        fragmentManager = getFragmentManager();
        ResolveDialog resolveDialog = ResolveDialog.newInstance(appId, appKey);
        resolveDialog.setScanResultCallback(resultCallback);
        // The callback is attached before show, so the dialog has it from its first lifecycle
        // call.
        resolveDialog.show(getFragmentManager(), "QRResolve");
    }
}
