/*
 * Service that handles one screenshot request per start and then stops itself.
 */
package com.brimemex.upsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by CaptureUtils.takeCapture: with the extra "shot" it takes a screenshot of the Unity
 * view (sent to Unity as by ScreenShot), then stops.
 */
public class CaptureService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, or one without the extra, does nothing except stop.
        if (intent != null && intent.getBooleanExtra("shot", false))
        {
            CaptureUtils.UnitySurfaceViewHelper();
            if (CaptureUtils.surfaceView != null)
            {
                CaptureUtils.ScreenShot();
            }
        }
        // stopSelf(startId) stops the service only if no newer start request has arrived since
        // this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
