/*
 * Checks screenshot capture of a Unity view. The test builds a layout where a TextView sits beside
 * a 200x120 SurfaceView and points UnityPlayer at the activity. It then expects a success message
 * to Unity, followed by an upload to a local server of a JPEG with the view's size.
 * UnitySurfaceViewHelper is called before ScreenShot, and StartScreenShot is only checked after
 * Unity has been told of the success.
 */
package com.brimemex.upsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brimemex.upsdk.server.UploadServer;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureUtilsTest {

    @Test
    public void screenshotOfUnityViewReachesUnityThenUploads() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(game);
        SurfaceView unityView = new SurfaceView(game);
        // The sibling TextView means the root holds more than the Unity view. The 200x120 size
        // checked later matches only the SurfaceView.
        root.addView(new TextView(game));
        root.addView(unityView, new FrameLayout.LayoutParams(200, 120));
        game.setContentView(root);
        // Runs queued main-thread work so the new content is laid out before anything is captured.
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.currentActivity = game;
        // sentMessages is static, so messages from earlier tests are cleared first and get(0) is
        // this test's message.
        UnityPlayer.sentMessages.clear();

        CaptureUtils.UnitySurfaceViewHelper();
        CaptureUtils.ScreenShot();
        String[] message = awaitMessage();
        assertEquals("[DevopsScreenshoter, ReceiveImageBase64Method, Successed]", Arrays.toString(message));

        try (UploadServer server = new UploadServer()) {
            CaptureUtils.StartScreenShot(server.url() + "/upload", "shot.jpg");
            // The assertNotNull below covers the case where no part arrives within the 5000 limit.
            UploadServer.Part part = server.awaitPart(5000);
            assertNotNull(part);
            assertEquals("image|shot.jpg|image/jpeg", part.name + "|" + part.fileName + "|" + part.contentType);
            Bitmap shot = BitmapFactory.decodeByteArray(part.data, 0, part.data.length);
            // the JPEG of the Unity view (Robolectric's legacy graphics draws no pixels)
            assertEquals("200x120", shot.getWidth() + "x" + shot.getHeight());
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, and returns the first message sent to Unity. It
     * returns null if none came, and Arrays.toString then gives "null", so the assertion fails.
     */
    private static String[] awaitMessage() throws InterruptedException {
        for (int i = 0; i < 500 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(10);
        }
        return UnityPlayer.sentMessages.isEmpty() ? null : UnityPlayer.sentMessages.get(0);
    }
}
