/*
 * Runs CaptureUtils.processAndSendImage on the shared mScreenBitmap, so whatever the latest
 * capture left there is compressed, stored and announced to Unity.
 */
package com.brimemex.upsdk;

import android.view.PixelCopy;

class ProcessImageRunnable implements Runnable

{
    final PixelCopy.OnPixelCopyFinishedListener outer;
    ProcessImageRunnable(PixelCopy.OnPixelCopyFinishedListener outer)
    {
        this.outer = outer;
    }
    @Override
    public void run()
    {
        CaptureUtils.processAndSendImage(CaptureUtils.mScreenBitmap);
    }
}
