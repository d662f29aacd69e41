/*
 * Exercises the floating ball that appears in the game's window after an SMS login. A tap opens
 * the user center, or an H5 page in H5 mode. Server-published tips show one at a time with a
 * badge. Dragging the ball onto the hide zone removes it until a shake. Views are found by
 * scanning the shadow window manager's list, and time only moves when a test idles the main
 * looper, so animations and delayed posts run exactly when a test calls idle. tearDown destroys
 * the page stack before closing the SDK, so no user-center page outlives a test.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.floating.FloatingGuideDialog;
import com.obbedex.services.floating.FloatingHideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The floating ball the game gets after login. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    private SdkTestSupport sdk;
    /**
     * Sensor manager of the game context; a linear acceleration sensor is added to it so that a
     * shake listener can register, and the hide test sends its shake through it.
     */
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
        sensors = (SensorManager) sdk.game.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
    }

    @After
    public void tearDown() throws Exception {
        // Pages opened by a tap live on a stack reached through a static accessor, which outlives
        // the SdkTestSupport instance, so the stack is destroyed first.
        MuMuApiImpl.getStack().destroy();
        sdk.close();
    }

    /** The views in the game's windows. */
    private List<View> windows() {
        // Every view currently added to the game's window manager, as recorded by its Robolectric
        // shadow; removing a window drops it from this list, which the hide test relies on.
        ShadowWindowManagerImpl windows = Shadow.extract(sdk.game.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private static void idle(int millis) {
        // Runs the main-looper tasks due within the given time, so posted animations and delays
        // finish synchronously.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The player logs in; the ball comes up on the game. */
    private MuMuBallView login() throws Exception {
        sdk.smsLogin("13800000018");
        idle(500); // laid out and snapped to the edge
        return FloatingWindowManager.getInstance().getBall().getBallView();
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds a single-pointer event at view-local coordinates with down time equal to event
        // time, dispatches it and recycles it, so each call is an instant touch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Returns the first FloatingHideView among the window views, or null if the hide zone has not
     * been added yet.
     */
    private FloatingHideView hideZone() {
        for (View view : windows()) {
            if (view instanceof FloatingHideView) {
                return (FloatingHideView) view;
            }
        }
        return null;
    }

    @Test
    public void ballShowsAfterLoginAndATapOpensTheUserCenter() throws Exception {
        MuMuBallView ball = login();
        // The ball's view is added straight to the window manager, not placed inside an activity
        // layout.
        assertTrue(windows().contains(ball));
        // A down and an up at the same point with no move between them counts as a tap, not a
        // drag.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(SdkPreferences.getEntryUrl(),
                MuMuApiImpl.getStack().getTop().getArguments().getString(Const.Param.PARAM_URL));
        // in H5 mode the user center is a page of its own
        MuMuApi.getInstance().setClientFeature(AppFlags.H5_MODE, "1");
        // Idles 400 ms so anything posted after the first tap has run before the second tap.
        idle(400);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        MuMuApi.getInstance().clientFeature().remove(AppFlags.H5_MODE);
        // In H5 mode the tap starts H5LaunchActivity from the game context, with the entry URL as
        // its url extra, instead of pushing a page onto the stack.
        Intent page = shadowOf(sdk.game).getNextStartedActivity();
        assertEquals(H5LaunchActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SdkPreferences.getEntryUrl(), page.getStringExtra("url"));
    }

    /** The tip bubble on show that says text, or null. */
    private static TextView shownTip(View ball, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view in the ball's subtree whose text matches, hidden ones included, so
        // the loop keeps only one that is on show.
        ball.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return (TextView) view;
            }
        }
        return null;
    }

    @Test
    public void serverTipsShowOneAtATimeWithABadgeAndATapOpensTheirPage() throws Exception {
        String gift = sdk.server.url() + "/h5/gift";
        // Both tips are published before login, so both are waiting when the ball fetches them.
        sdk.server.publishBallTip("新春礼包已上线", gift);
        sdk.server.publishBallTip("首充双倍", sdk.server.url() + "/h5/pay");
        MuMuBallView ball = login();
        SdkTestSupport.settle(); // the web tokens, then the ball's tips
        // The badge view is visible while tips are pending.
        assertEquals(View.VISIBLE, SdkTestSupport.view(ball, "mumu_sdk_ball_new").getVisibility());
        // Only the first tip is on show; clicking it pushes a page with that tip's URL onto the
        // page stack.
        shownTip(ball, "新春礼包已上线").performClick();
        assertEquals(gift, MuMuApiImpl.getStack().getTop().getArguments().getString(Const.Param.PARAM_URL));
        // Once the first tip has been used, the second one takes its place.
        assertNotNull(shownTip(ball, "首充双倍"));
    }

    @Test
    public void ballDroppedOnTheHideZoneIsHiddenAndAShakeBringsItBack() throws Exception {
        MuMuBallView ball = login();
        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        touch(ball, MotionEvent.ACTION_MOVE, 20, 20); // the hide zone rises from the bottom
        // Gives the zone's rise time to finish, so its height and icon position are final before
        // they are read.
        idle(400);
        FloatingHideView zone = hideZone();
        ImageView icon = zone.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_hide_icon"));
        // the ball window hangs from the screen's vertical centre, the zone from its bottom
        int screenHeight = sdk.game.getResources().getDisplayMetrics().heightPixels;
        // Moves the touch so the ball's centre sits over the icon centre: with the icon centre at
        // 540 and a 120 px ball, x is 540 - 60 = 480.
        float x = zone.getHideIconCenterX() - ball.getViewWidth() / 2f;
        // Measured from the screen's vertical centre, the zone's top lies at screenHeight/2 - zone
        // height, and the icon's offset is added to that; a 1920 px screen, a 300 px zone and an
        // icon centre at 150 give 960 - 300 + 150 = 810.
        float y = screenHeight / 2f - zone.getHeight() + zone.getHideIconCenterY();
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        // Hovering over the icon swaps its drawable to the hovered variant, checked through the
        // resource it was created from.
        assertEquals(ResourceIds.getResourceId("drawable", "mumu_sdk_icon_floating_hide_hovered"),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        touch(ball, MotionEvent.ACTION_UP, x, y);
        // Releasing over the zone removes both the ball and the zone from the window manager.
        assertFalse(windows().contains(ball) || windows().contains(zone));

        // the guide explains how to get the ball back; the player hides it
        FloatingGuideDialog guide = (FloatingGuideDialog) ShadowDialog.getLatestDialog();
        // The guide dialog appears after the drop, and its hide button confirms the hiding.
        guide.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_hide_btn")).performClick();
        // After three seconds the ball must still be absent, so it does not come back on its own
        // within that time.
        idle(3000);
        assertFalse(windows().contains(FloatingWindowManager.getInstance().getBall().getBallView()));
        // A linear acceleration reading of 12 on the z axis counts as a shake and adds the ball's
        // window back.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION))
                .setValues(new float[]{0, 0, 12}).build());
        assertTrue(windows().contains(FloatingWindowManager.getInstance().getBall().getBallView()));
    }
}
