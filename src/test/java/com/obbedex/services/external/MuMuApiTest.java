/*
 * Exercises the public MuMuApi singleton under Robolectric, one entry point per test, and checks
 * each call's visible effect on dialogs, screens, flags, alarms or the account store. Every test
 * starts from a freshly initialised SDK through SdkTestSupport, and tearDown kills it again so
 * singleton state does not carry into the next test. Both game callbacks append what they hear to
 * the shared events list, so a test asserts the exact order and values of the callbacks. signIn
 * puts a logged-in user straight into AccountManager without any server request. quitScreen turns
 * the intent that quit starts into a created LaunchActivity.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.external.hex.ChannelProvider;
import com.obbedex.services.external.hex.UserInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MuMuApiTest {
    private SdkTestSupport sdk;
    /**
     * The singleton keeps callbacks and features set here until SdkTestSupport.close kills the
     * SDK.
     */
    private final MuMuApi api = MuMuApi.getInstance();
    /**
     * The list holds logout codes as Integer, UI visibility as Boolean and quit choices as String,
     * so assertions compare it against lists of Object.
     */
    private final List<Object> events = new ArrayList<>();
    private final MuMuGlobalEventCallback global = new MuMuGlobalEventCallback() {
        @Override
        public void onLogout(int code) {
            events.add(code);
        }

        @Override
        public void isShowingSdkUI(boolean showing) {
            events.add(showing);
        }
    };
    private final MuMuQuitCallback quit = new MuMuQuitCallback() {
        @Override
        public void onConfirm() {
            events.add("confirm");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /**
     * Sets the current user directly and never contacts the server; gameUid g42 is the value that
     * uploadGameEvent later copies into account_id.
     */
    private static void signIn() {
        UserInfo2 user = new UserInfo2();
        user.setUid(42);
        user.setGameUid("g42");
        user.setToken("t42");
        user.setLogin(true);
        AccountManager.getInstance().setCurrentUser(user);
    }

    /**
     * quit only starts an intent on the game activity, and Robolectric does not launch it, so this
     * checks for launch type 4 and then builds and sets up the LaunchActivity itself.
     */
    private ActivityController<LaunchActivity> quitScreen() throws Exception {
        api.quit(sdk.game, quit);
        Intent intent = sdk.startedScreen();
        assertEquals(4, intent.getIntExtra("launch_type", 0));
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup();
    }

    @Test
    public void splashShowsForThreeSeconds() {
        api.splash(sdk.game);
        Dialog splash = ShadowDialog.getLatestDialog();
        // The splash must still be showing at 2900 ms and be gone by 3100 ms, which brackets a
        // three-second dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
    }

    @Test
    public void globalCallbackHearsWhenSdkScreensComeAndGo() throws Exception {
        api.setMuMuGlobalEventCallback(global);
        ActivityController<LaunchActivity> screen = quitScreen();
        // Setting up the screen reports true and pausing it reports false, and nothing else
        // reaches the callback in between.
        screen.pause();
        assertEquals(Arrays.<Object>asList(true, false), events);
    }

    @Test
    public void logoutSignsTheUserOutAndTellsTheGame() {
        signIn();
        api.setMuMuGlobalEventCallback(global);
        api.logout(sdk.game);
        // Code 201 is what the game hears for an explicit logout call.
        assertEquals(Collections.<Object>singletonList(201), events);
        assertFalse(AccountManager.getCurrentUser().isLogin());
    }

    @Test
    public void quitConfirmedOrCancelledReachesTheGame() throws Exception {
        LaunchActivity screen = quitScreen().get();
        screen.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_exit_confirm")).performClick();
        // closes advances the clock past the exit animation before it checks isFinishing.
        assertTrue(SdkTestSupport.closes(screen));
        // A second quit screen is opened because the first one finished after confirm.
        screen = quitScreen().get();
        screen.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_exit_cancel")).performClick();
        assertEquals(Arrays.<Object>asList("confirm", "cancel"), events);
    }

    @Test
    public void killReleasesTheSdk() {
        api.setMuMuGlobalEventCallback(global);
        api.kill();
        // After kill the application reference is null and resource lookups return 0. A later
        // logout reaches no callback, so kill also drops the global callback.
        assertNull(MuMuApiImpl.getApplication());
        assertEquals(0, ResourceIds.getResourceId("layout", "mumu_sdk_activity_launch"));
        api.logout(sdk.game);
        assertTrue(events.isEmpty());
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MUMUSDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void debugSwitchTurnsSdkLoggingOnAndOff() {
        // setDebugMode logs its .mumulog check, which shows only with debug on
        api.setDebugMode(false);
        assertFalse(logged(".mumulog"));
        // Turning debug on and then off again must leave the check's message in the MUMUSDK log.
        api.setDebugMode(true);
        api.setDebugMode(false);
        assertTrue(logged(".mumulog"));
    }

    @Test
    public void clientFeatureReachesTheSdkFlags() {
        api.setClientFeature(AppFlags.HIDE_CLOSE_BUTTON, "1");
        assertTrue(AppFlags.shouldHideCloseButton());
        // remove returns the stored value and also takes it out of the map that clientFeature
        // exposes.
        assertEquals("1", api.clientFeature().remove(AppFlags.HIDE_CLOSE_BUTTON));
    }

    @Test
    public void yofunChannelWinsOverTheManifestChannel() {
        // laohu comes from the manifest, and a channel set through setYofunChannel replaces it
        // from then on.
        assertEquals("laohu", ChannelProvider.getChannel(sdk.game));
        MuMuApi.setYofunChannel(sdk.game, "yofun");
        assertEquals("yofun", ChannelProvider.getChannel(sdk.game));
    }

    @Test
    public void preReleaseSwitchIsStored() {
        // The switch is read with a null context, so once it has been saved through the game
        // activity it must be readable without one.
        assertFalse(ExternalRepository.isUsingPreReleaseService(null));
        ExternalRepository.setPreReleaseServiceEnable(sdk.game, true);
        assertTrue(ExternalRepository.isUsingPreReleaseService(null));
    }

    /**
     * An upload counts as scheduled when an AlarmManager alarm's PendingIntent carries the action
     * upload_game_event; no request is checked.
     */
    private boolean uploadScheduled() {
        AlarmManager alarms = (AlarmManager) sdk.game.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("upload_game_event".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameEventsAreSentOnlyForASavedUser() {
        HashMap<String, Object> event = new HashMap<>();
        event.put("role_id", "r1");
        // With no current user the event schedules no alarm. After signIn the same map gains
        // account_id in place.
        api.uploadGameEvent(sdk.game, event);
        assertFalse(uploadScheduled());
        signIn();
        api.uploadGameEvent(sdk.game, event);
        assertEquals("g42", event.get("account_id"));
        assertTrue(uploadScheduled());
    }
}
