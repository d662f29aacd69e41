/*
 * Activity whose only job is to trigger a capture and close.
 */
package com.brimemex.upsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by CaptureUtils.StartActivity: asks CaptureService for a screenshot and closes.
 */
public class PwrdActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CaptureUtils.takeCapture();
        // Finishing inside onCreate closes the activity without it ever reaching onResume.
        finish();
    }
}
