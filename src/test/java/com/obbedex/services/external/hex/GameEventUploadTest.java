/*
 * Stores each game event as an encrypted file and uploads it through WorkService. setUp syncs the
 * clock, makes background tasks run inline and points GameEventCache at a local EventReportServer,
 * all before init. logEvent waits for the single event file. alarmFires ages it past the interval
 * and starts WorkService with the directory path, as the alarm does. The Config line runs
 * GameEventCache's time calls through Robolectric, so the 10-minute looper step ages its files.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.obbedex.services.activity.WorkService;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.server.EventReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Game events: an encrypted file per event, uploaded by WorkService when its alarm fires. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obbedex.services.external.hex.GameEventCache") // its file ages follow the clock
public class GameEventUploadTest {
    private SdkTestSupport sdk;
    /**
     * A new server per test instance. The second test closes it early to make the upload fail.
     */
    private final EventReportServer reports = new EventReportServer();
    private File dir;
    private int uid;

    public GameEventUploadTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // event files are named by the time
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // WorkService uploads at once
        // Set before init, so the cache sends to this server and not to any other address.
        GameEventCache.reportUrl = reports.url();
        sdk = new SdkTestSupport();
        sdk.init();
        uid = sdk.signIn();
        // The same directory the events are written to, watched by logEvent and passed to
        // WorkService.
        dir = CipherPayload.StorageDirs.getSubDir(sdk.game, "game_event", true);
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        reports.close();
    }

    private File logEvent() throws Exception {
        MuMuApi.getInstance().uploadGameEvent(sdk.game, MuMuGameEventType.ROLE_UPGRADE, "map1", "boss", "12", "300", "2");
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly one file with content, because the file can appear before its
                // bytes are written.
                return dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0;
            }
        });
        return dir.listFiles()[0];
    }

    /** Starts WorkService the way the upload alarm does, once the interval has passed. */
    private void alarmFires() {
        // Steps the clock 10 minutes so the event file is older than the upload interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Intent intent = new Intent("upload_game_event").setComponent(new ComponentName(sdk.game, WorkService.class))
                .putExtra("param_extra", dir.getAbsolutePath());
        Robolectric.buildService(WorkService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void eventIsStoredEncryptedAndUploadedByTheWorkService() throws Exception {
        File file = logEvent();
        // ISO_8859_1 maps every byte to one char, so the missing plain word proves the parameters
        // are not stored readable.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("boss"));
        alarmFires();
        assertEquals(1, reports.events().size());
        JSONObject event = reports.events().get(0);
        assertEquals("role_upgrade", event.getString("type"));
        assertEquals("boss", event.getString("params"));
        // account_id is the signed-in uid with a g in front.
        assertEquals("g" + uid, event.getString("account_id"));
        // An uploaded file is deleted.
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void eventFileIsKeptWhileTheServerDoesNotTakeIt() throws Exception {
        File file = logEvent();
        // With the server closed the upload fails, and the file must stay for the next alarm.
        reports.close();
        alarmFires();
        assertEquals(file, dir.listFiles()[0]);
    }
}
