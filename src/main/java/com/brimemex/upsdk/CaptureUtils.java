/*
 * Static bridge called from Unity for a device profiling client. ScreenShot copies the Unity
 * SurfaceView into a reusable bitmap on one worker thread, JPEG-compresses it into the shared
 * ImageData buffer and tells the Unity object DevopsScreenshoter whether it worked.
 * StartScreenShot then uploads that buffer as a multipart POST. mContext must be set before
 * StartActivity or takeCapture, and UnitySurfaceViewHelper must run before ScreenShot, since
 * surfaceView is null until then. Memory and battery readings go to DevopsProfilerClient as
 * comma-separated strings.
 */
package com.brimemex.upsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptureUtils
{
    /**
     * Set by UnitySurfaceViewHelper; ScreenShot reads its size on the caller's thread, and
     * PixelCopy reads its pixels later on the worker.
     */
    public static SurfaceView surfaceView;

    /**
     * One worker runs captures in submission order, so two captures never write mScreenBitmap at
     * the same time.
     */
    private static final ExecutorService screenshotExecutor = Executors.newSingleThreadExecutor();
    public static Context mContext;
    static String LINE_FEED = "\r\n";
    /**
     * Single shared buffer: processAndSendImage writes it and uploadImage copies it, each while
     * holding its monitor.
     */
    private static ImageData imageData = new ImageData();
    /**
     * Reused between captures and replaced only when the surface size changes.
     */
    static Bitmap mScreenBitmap = null;
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Dedicated looper thread for PixelCopy callbacks, kept apart from the screenshot worker,
     * which stays blocked on a latch until the callback has finished.
     */
    private static   HandlerThread pixelCopyThread = new HandlerThread("PixelCopyThread");
    private static  Handler pixelCopyHandler ;
    static
    {
        // Started in the static initializer so getLooper has a running looper to hand to the
        // handler built on the next line.
        pixelCopyThread.start();
        pixelCopyHandler = new Handler(pixelCopyThread.getLooper());
    }

    public static void StartActivity()
    {
        // Needs mContext to be set; the intent targets PwrdActivity through the application
        // context.
        Intent activityIntent = new Intent(mContext.getApplicationContext(), PwrdActivity.class);
        mContext.startActivity(activityIntent);
    }

    public static void UnitySurfaceViewHelper()
    {
        try
        {
            // Searches from the activity's content view; if no SurfaceView is found the field
            // becomes null, and on an exception the stack trace is printed and the field keeps its
            // previous value.
            View rootView = UnityPlayer.currentActivity.findViewById(android.R.id.content);
            surfaceView = (SurfaceView)findSurfaceView(rootView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void StartScreenShot(String URL, String filename)
    {
        // Uploads whatever the last successful capture left in imageData; before any capture the
        // length is 0 and an empty image part is sent.
        uploadImage(URL, filename, imageData);
    }


    public static void ScreenShot()
    {

        long startTime = SystemClock.elapsedRealtime();

        // The size is read here and captured by the task, so the bitmap matches the surface as it
        // was when ScreenShot was called.
        int width = surfaceView.getWidth();
        int height =  surfaceView .getHeight();

        screenshotExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // RGB_565 uses 2 bytes per pixel, so a 1920x1080 surface needs 1920 * 1080 * 2 =
                // 4,147,200 bytes; the old bitmap is recycled before a new one is allocated.
                if (mScreenBitmap == null || mScreenBitmap.getWidth() != width || mScreenBitmap.getHeight() != height)
                {
                    if (mScreenBitmap != null)
                    {
                        mScreenBitmap.recycle();
                    }
                    mScreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                }
                // PixelCopy needs API 24; older devices get the empty failure message straight
                // away.
                if (Build.VERSION.SDK_INT >= 24)
                {
                    try
                    {
                        // The latch keeps the worker busy until the callback has compressed the
                        // image, so the next queued capture cannot overwrite mScreenBitmap while
                        // it is still being read.
                        final CountDownLatch copyDone = new CountDownLatch(1);

                        PixelCopy.request(surfaceView, mScreenBitmap, new PixelCopy.OnPixelCopyFinishedListener()
                        {
                            @Override
                            public void onPixelCopyFinished(int copyResult)
                            {
                                if (copyResult == PixelCopy.SUCCESS)
                                {
                                    processAndSendImage(mScreenBitmap);
                                }
                                else
                                {
                                    // An empty message tells Unity the capture failed; success
                                    // sends "Successed" instead.
                                    sendMessageToUnity("");
                                }
                                copyDone.countDown();
                            }
                        }, pixelCopyHandler);
                        copyDone.await();
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log.e(TAG, "ScreenShot: ", e);
                        // PixelCopy.request throws IllegalArgumentException for a surface that is
                        // not valid to copy from; it is reported to Unity as a failure like any
                        // other exception.
                        sendMessageToUnity("");
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "ScreenShot: ", e);
                        sendMessageToUnity("");
                    }
                }
                else
                {
                    sendMessageToUnity("");
                }
            }
        });

        // Measures only submission; the copy itself finishes later.
        long endTime = SystemClock.elapsedRealtime();
        Log.d("ScreenShot", "Java方法耗时: " + (endTime - startTime) + "ms");
    }

    /**
     * Compresses at JPEG quality 75 and copies the bytes into the fixed buffer under its lock,
     * recording the valid length; a JPEG longer than the buffer makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    static void processAndSendImage(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        synchronized (imageData)
        {
            System.arraycopy(byteArray, 0, imageData.mBuffer, 0, byteArray.length);
            imageData.bufferlength = byteArray.length;
        }

        // Sent after the lock is released, so an upload started in response reads the complete new
        // image.
        sendMessageToUnity("Successed");
    }

    private static void sendMessageToUnity(String message)
    {
        // Unity routes the string to the method ReceiveImageBase64Method on the scene object
        // DevopsScreenshoter.
        UnityPlayer.UnitySendMessage("DevopsScreenshoter", "ReceiveImageBase64Method", message);
    }

    public static class ImageData
    {
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes; only the first bufferlength bytes hold the current
         * JPEG.
         */
        public byte[] mBuffer = new byte[5 * 1024 * 1024];
        public int bufferlength = 0;
    }

    /**
     * Each call starts its own thread and returns at once; the body is one multipart part named
     * image, holding the JPEG between an opening and a closing boundary line.
     */
    public static void uploadImage(String Url, String Filename, ImageData imgData)
    {
        new Thread(() ->
        {
            // A fresh boundary per upload, made from ----WebKitFormBoundary followed by the
            // current time in milliseconds.
            String boundary = "----WebKitFormBoundary" + System.currentTimeMillis();  // 自动生成唯一的边界字符串

            try {
                URL url = new URL(Url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                // 写入边界开始
                outputStream.writeBytes("--" + boundary + "\r\n");
                // Filename is written into the part header unchanged.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + Filename + "\"\r\n");
                outputStream.writeBytes("Content-Type: image/jpeg\r\n");
                outputStream.writeBytes("\r\n");

                // 写入图像数据
                byte[] imageBytes;
                synchronized (imgData)
                {
                    // Copying under the lock lets the network write run without holding it, so a
                    // capture finishing meanwhile neither waits nor changes the bytes being sent.
                    imageBytes = Arrays.copyOf(imgData.mBuffer, imgData.bufferlength);
                }
                outputStream.write(imageBytes, 0, imageBytes.length);
                outputStream.writeBytes("\r\n");

                // 写入边界结束
                outputStream.writeBytes("--" + boundary + "--" + "\r\n");

                // 刷新和关闭流
                outputStream.flush();
                // The body is complete and closed before getResponseCode, which finishes the
                // request and reads the status line.
                outputStream.close();

                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK)
                {
                    Log.e(TAG, "Response code: " + responseCode);
                }

                // Non-200 replies are read from the error stream; the code is only logged and
                // nothing is reported back to Unity.
                InputStream inputStream = (responseCode == HttpURLConnection.HTTP_OK)
                    ? connection.getInputStream()
                    : connection.getErrorStream();

                // Response lines are read and discarded; a failure anywhere in the upload only
                // prints a stack trace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // Drain the response body
                while (reader.readLine() != null)
                {
                }
                reader.close();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }).start();
    }










    public static String TAG = "CaptureUtils";


    /**
     * Returns null for a null bitmap; otherwise the bitmap is encoded as JPEG at quality 75, then
     * as Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Depth-first search in child order; returns the first SurfaceView found, or null when the
     * tree has none.
     */
    private static SurfaceView findSurfaceView(View view)
    {
        if (view instanceof SurfaceView)
        {
            return (SurfaceView) view;
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
            {
                SurfaceView result = findSurfaceView(viewGroup.getChildAt(i));
                if (result != null)
                {
                    return result;
                }
            }
        }
        return null;
    }

    public static void takeCapture()
    {
        // Needs mContext; starts CaptureService with the boolean extra shot set to true.
        Intent shareService = new Intent(mContext.getApplicationContext(), CaptureService.class);
        shareService.putExtra("shot", true);
        /* starting the service */
        mContext.startService(shareService);
    }

    /**
     * Splits on runs of whitespace: "VmSize:    123456 kB" becomes [VmSize:, 123456, kB], and
     * index 1 gives 123456.
     */
    private static int getLineDataByIndex(String sline, int index)
    {
        String[] dataArr = sline.split("\\s+");
        return Integer.parseInt(dataArr[index]);
    }

    /**
     * Synchronous variant that returns MemoryInfo.toString(); PSS, private dirty and shared dirty
     * come from ActivityManager for this process, and VmSize from /proc/<pid>/status stays 0 if
     * that line is absent.
     */
    public static String GetMemoryData()
    {
        MemoryInfo memoryInfo = new MemoryInfo();
        int myProcessId = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        android.os.Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        int vss = 0;
        for (String line : ReadSystemInfoUtils.readInfoFromSystemFile("/proc/" + myProcessId + "/status"))
        {
            if (line.startsWith("VmSize:"))
            {
                vss = getLineDataByIndex(line, 1);
            }
        }
        memoryInfo.pss = memInfos[0].getTotalPss();
        memoryInfo.uss = memInfos[0].getTotalPrivateDirty();
        memoryInfo.rss = memInfos[0].getTotalSharedDirty();
        memoryInfo.vss = vss;

        return memoryInfo.toString();
    }

    /**
     * Same readings taken on a new thread and sent to DevopsProfilerClient.ReceiveMemoryMethod as
     * vss,pss,privateDirty,sharedDirty, all in kB, e.g. "123456,80000,60000,5000".
     */
    public static void GetMemoryDataAsync()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                int myProcessId = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                android.os.Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                int vss = 0;
                for (String line : ReadSystemInfoUtils.readInfoFromSystemFile("/proc/" + myProcessId + "/status"))
                {
                    if (line.startsWith("VmSize:"))
                    {
                        vss = getLineDataByIndex(line, 1);
                    }
                }

                UnityPlayer.UnitySendMessage("DevopsProfilerClient", "ReceiveMemoryMethod", "" + vss + "," + memInfos[0].getTotalPss() + "," + memInfos[0].getTotalPrivateDirty() + "," + memInfos[0].getTotalSharedDirty());

            }
        }).start();
    }


    /**
     * Looked up on first use and then reused by later calls.
     */
    public static BatteryManager mBatteryManager;

    public static void GetBatteryInfo()
    {

        // Each call builds a new single-thread executor for the read.
        Executors.newSingleThreadExecutor().submit(new Runnable()
        {
            @Override
            public void run()
            {
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // A null receiver returns the current sticky battery intent without registering
                // anything; if that intent is null, nothing is sent.
                Intent batteryInt = UnityPlayer.currentActivity.getApplicationContext().registerReceiver(null, filter);
                if (mBatteryManager == null)
                {
                    mBatteryManager = (BatteryManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
                }
                if (batteryInt != null)
                {
                    // 获取电池电量
                    float batteryPct = (float) (100 * batteryInt.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)) / batteryInt.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    // 获取充电状态
                    int status = batteryInt.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Full also counts as charging, so a plugged-in full battery gets a negative
                    // current below.
                    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                    // 获取充电源
                    int chargePlug = batteryInt.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                    // 获取电池健康状态
                    int health = batteryInt.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

                    // 获取电池电压
                    int voltage = batteryInt.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

                    // 获取电池温度
                    int temperature = batteryInt.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

                    // 获取电池技术
                    String technology = batteryInt.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                    // 上述信息已经包含了一些关键数据，如果需要更详细的数据，可以使用以下方法
                    // 使用BatteryManager获取更多电池信息
                    int batteryCapacity = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    int batteryChargeCounter = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    // The current is made positive first and then negated while charging, so the
                    // reported sign is negative when charging and positive otherwise, whatever
                    // sign the device itself uses.
                    int batteryCurrentNow = Math.abs(mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));

                    if (isCharging)
                    {
                        batteryCurrentNow = -batteryCurrentNow;
                    }

                    // Fields are level percent, charge counter, signed current and voltage; level
                    // 45 of scale 100 gives 45.0, and if both extras are missing the -1 defaults
                    // give 100 * -1 / -1 = 100.0.
                    UnityPlayer.UnitySendMessage("DevopsProfilerClient", "ReceiveBatteryInfo", "" + batteryPct + "," + batteryChargeCounter + "," + batteryCurrentNow + "," + voltage);



                }
            }
        });
    }

}
