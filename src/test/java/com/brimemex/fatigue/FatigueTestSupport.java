/*
 * Helpers for Robolectric tests that need configured domains, a chosen network state, a signed-in
 * account, a camera, or the main looper driven until an async result arrives. They work by
 * changing shared static state: the loaded config, the NetworkUtils singleton, the OneSDK account,
 * and Robolectric's camera and network shadows. Each test must therefore call the helpers it
 * relies on itself, in the order its code under test reads that state.
 */
package com.brimemex.fatigue;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.brimemex.fatigue.certify.callback.RealNameCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.task.RealNameUploadTask;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.persona5x.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.wellevia.framework.base.NetworkUtils;
import com.wellevia.sdkinfosync.internal.ConfigFileReader;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared by the fatigue and user-term tests. */
public final class FatigueTestSupport {

    private FatigueTestSupport() {
    }

    /** Points a domain list of the loaded oneSDKConfig.json ("fatigueDomain", "coreDomain") at urls, then reads the domains again. */
    public static void pointDomains(Context context, String name, String... urls) throws Exception {
        // Loading first makes getConfig return the object that the put below then edits in place.
        ConfigFileReader.loadConfigFile(context);
        ConfigFileReader.getConfig().getJSONObject("oneSdk").put(name, new JSONArray(urls));
        DomainConfig.initFatigueDomain(context);
    }

    /** Sets a private static field, e.g. an in-process "agreed" flag. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        // Even after setAccessible, writing a static final field throws IllegalAccessException.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** NetworkUtils keeps the first context's ConnectivityManager; it is rebuilt for this app. */
    public static void setOnline(Application app, boolean online) throws Exception {
        // The singleton is cleared and the network shadow set before getInstance runs, so the
        // rebuilt instance reads this state.
        setStatic(NetworkUtils.class, "INSTANCE", null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active, connected Wi-Fi network. Offline means no active network at all,
        // not a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        NetworkUtils.getInstance(app);
    }

    /**
     * The device's back camera, as Robolectric's shadow camera stands in for it. The ringer is
     * silent, so the scanner does not beep (Robolectric's media player cannot open the beep here).
     */
    public static void prepareCamera(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers the info under camera id 0, the only camera this helper adds.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Hands text to the scanner view's decode callback in root, as the camera's decoder does. */
    public static void scan(View root, String text) throws Exception {
        BarcodeView barcodeView = ((DecoratedBarcodeView) root.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The decode callback is a private field of BarcodeView, so it is read by reflection. The
        // result has null raw bytes and null points because no camera frame was decoded.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(barcodeView)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /** The OneSDK account that the fatigue extensions read (OneUtil), as OneSDK's login fills it. */
    public static void signIn(String userId, String token) {
        OneSDKCore2.getInstance().getAccount().setUserId(userId);
        OneSDKCore2.getInstance().getAccount().setToken(token);
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of idle plus a 20 ms sleep make about 5 s. On timeout the loop returns
        // without failing, so callers must assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Has the stand-in verify userId's real name (app 4001, channel 1); returns the answer's code. */
    public static int identify(Context context, String appKey, String userId, String idNumber) throws Exception {
        // Carries the code from the callback back to the test.
        final AtomicReference<Integer> result = new AtomicReference<>();
        // Every argument except appKey, userId and idNumber is fixed, so calls differ only in
        // those three.
        RealNameUploadTask.create(context, "1.0", "6.3.0", 2, 4001, appKey, 1, userId, "token", "张三", idNumber,
                new RealNameCallback() {
                    @Override
                    public void onResult(int code, String msg, FatigueManageBaseInfo info) {
                        result.set(code);
                    }
                }).execute();
        // Waits with awaitOnMain until onResult has set the code, then returns it.
        return awaitOnMain(result);
    }
}
