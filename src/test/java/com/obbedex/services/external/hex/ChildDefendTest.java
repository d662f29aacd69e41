/*
 * Runs a minor's account through the anti-addiction check against the test server. setUp moves the
 * default time zone so local time is about noon, registers one account and records every logout
 * code the SDK reports. play marks the account as a minor with a minute allowance and logs it in,
 * which sends one screen-time report. Each test then steps the main looper clock with idle, which
 * drives the 2-minute ticks, the report alarm, the run-out warning or the pay-limit answer.
 * tearDown restores the zone saved when the instance was built, so that saved value must be read
 * before setUp changes it.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.activity.WorkService;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.server.AccountServer;
import com.obbedex.services.view.FloatingWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Anti-addiction: a minor's play time is counted, reported and cut off by the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChildDefendTest {
    private static final String MOBILE = "13800000016";
    /**
     * Read when the instance is built, before setUp replaces the default zone, so tearDown can put
     * back the zone the test run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Filled by onLogout in call order, so index 0 is the first logout of the test.
     */
    private final List<Integer> logouts = new ArrayList<>();
    private SdkTestSupport sdk;
    private int uid;

    /**
     * With UTC hour h the default zone becomes UTC+(12−h). At 15:00 UTC that is UTC−3, so local
     * time is 12:00. Hours 0 to 23 give offsets +12 to −11, all inside the ±18 hours ZoneOffset
     * accepts.
     */
    @Before
    public void setUp() throws Exception {
        // the curfew checks read the wall clock: the tests play at noon
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        sdk = new SdkTestSupport();
        sdk.init();
        // uid is the key for the later setMinor, onlineTime and heartbeats queries on the test
        // server.
        uid = sdk.server.addAccount(MOBILE, null);
        // The callback is set on the MuMuApi singleton, so it replaces any callback an earlier
        // test registered.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout(int code) {
                logouts.add(code);
            }

            @Override
            public void isShowingSdkUI(boolean showing) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        TimeZone.setDefault(zone);
    }

    /** The minor logs in on the login screen, which covers the game until it closes. */
    private void play(int minutesLeft) throws Exception {
        // Set before login, because the user info returned at login is what turns the check on.
        sdk.server.setMinor(uid, minutesLeft);
        // The pause and resume bracket the login, as the login screen covering the game and then
        // closing would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(sdk.game);
        sdk.smsLogin(MOBILE);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sdk.game);
        SdkTestSupport.settle(); // the user info turns the check on, which reports at once
        // Exactly one report after login; every later onlineTime assertion counts from this point.
        assertEquals(1, sdk.server.received(AccountServer.SCREEN_TIME_REPORT));
    }

    private static void idle(Duration duration) throws Exception {
        // Advances the fake main-looper clock and runs every task that falls due, then settles as
        // play does.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        SdkTestSupport.settle();
    }

    @Test
    public void playTimeIsReportedOnItsScheduleThroughWorkService() throws Exception {
        play(90);
        idle(Duration.ofMinutes(10)); // counted in 2-minute ticks; 10 minutes call for a report
        AlarmManager alarms = (AlarmManager) sdk.game.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent report = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("action_anti_addiction_report", report.getAction());
        // The next report alarm must be due within 5 minutes, that is 300000 ms, of the current
        // elapsed time.
        assertTrue(alarm.triggerAtTime <= SystemClock.elapsedRealtime() + 5 * 60 * 1000);
        long counted = report.getLongExtra("param_extra", 0);
        // 10 idled minutes give 600000 ≤ counted < 660000 ms; the upper bound leaves room for time
        // counted before the idle.
        assertTrue(counted >= 10 * 60 * 1000 && counted < 11 * 60 * 1000);
        // Nothing has reached the server yet: the report goes out only when WorkService handles
        // the alarm's intent.
        assertEquals(0, sdk.server.onlineTime(uid));
        // Starts the service with the alarm's saved intent, as the firing alarm would.
        Robolectric.buildService(WorkService.class, report).create().startCommand(0, 1);
        SdkTestSupport.settle();
        // The server adds exactly the time carried in the intent's extra.
        assertEquals(counted, sdk.server.onlineTime(uid));
    }

    @Test
    public void leavingTheGameReportsThePlayTimeAtOnce() throws Exception {
        play(90);
        idle(Duration.ofMinutes(2));
        // One 2-minute tick alone sends nothing to the server.
        assertEquals(0, sdk.server.onlineTime(uid));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(sdk.game);
        SdkTestSupport.settle();
        // Pausing sends the counted time at once: at least one tick, 120000 ms.
        assertTrue(sdk.server.onlineTime(uid) >= 2 * 60 * 1000);
    }

    @Test
    public void minorWhosePlayTimeRunsOutIsWarnedAndLoggedOut() throws Exception {
        // An allowance of 2 minutes is used up by the first 2-minute tick.
        play(2);
        idle(Duration.ofMinutes(2));
        Intent intent = sdk.startedScreen();
        // type 4 is the value that selects the time-up warning on MultiLaunchActivity.
        assertEquals(4, intent.getIntExtra("type", 0));
        MultiLaunchActivity warning = Robolectric.buildActivity(MultiLaunchActivity.class, intent).setup().get();
        assertEquals("您今日的游戏时间已用完，请注意休息。",
                ((TextView) SdkTestSupport.view(warning, "mumu_sdk_warning_content")).getText().toString());
        warning.onBackPressed();
        // Back neither closes the warning nor logs out.
        assertFalse(warning.isFinishing() || !logouts.isEmpty()); // no way past the warning but its buttons
        SdkTestSupport.click(warning, "mumu_sdk_warning_btn");
        assertTrue(SdkTestSupport.closes(warning));
        // The logout reaches the global callback with code 202.
        assertEquals(202, (int) logouts.get(0));
        assertFalse(AccountManager.getCurrentUser().isLogin());
        // After logout the heartbeat count must stay fixed through 3 more minutes.
        int beats = sdk.server.heartbeats(uid);
        idle(Duration.ofMinutes(3));
        assertEquals(beats, sdk.server.heartbeats(uid));
        assertFalse(FloatingWindowManager.getInstance().getBall().getBallView().isAttachedToWindow());
    }

    @Test
    public void minorMayNotPayOverTheLimit() throws Exception {
        play(90);
        // A one-element array lets the anonymous callback hand back its result: empty when the
        // payment is allowed, the message when it is refused.
        final String[] notice = new String[1];
        // 60.00 for one item is over the minor's single-payment limit, so the callback gets allow
        // false and the limit message.
        ChildDefendManager.instance.checkConsumeLimit("60.00", 1, new ChildDefendManager.ConsumeCallback() {
            @Override
            public void onResult(boolean allow, String message) {
                notice[0] = allow ? "" : message;
            }
        });
        SdkTestSupport.settle();
        assertEquals("根据规定，未成年人单笔充值不得超过50元。", notice[0]);
    }
}
