/*
 * Checks self-upgrade end to end. setUp publishes a newer build with fixed random APK bytes on the
 * test server. download() runs init, opens the upgrade screen from the intent init started, starts
 * WorkService by hand from the service intent the page queued, and then presses start. Each test
 * waits for either the install button or the retry button. The happy path checks the progress
 * notification, the install intent and the written bytes; the damaged path checks the error text
 * and that nothing was installed or kept.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.activity.WorkService;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

/** Self-upgrade: init finds a newer build, its page downloads it through WorkService and installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private SdkTestSupport sdk;
    /**
     * The 200 KiB of content is filled from a Random seeded with 16, so every run serves and
     * compares the same bytes.
     */
    private final byte[] apk = new byte[200 * 1024];
    private ActivityController<MultiLaunchActivity> page;
    private ServiceController<WorkService> service;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        new Random(16).nextBytes(apk);
        // Published before init so that init's check finds it; the notes string is what the page
        // title must later show.
        sdk.server.publishUpgrade(99, "9.9.0", "修复了若干问题", apk);
    }

    @After
    public void tearDown() throws Exception {
        // Both controllers are created only in download(), so every test must call it before
        // tearDown runs.
        page.destroy();
        service.destroy();
        sdk.close();
    }

    /**
     * Looks up a view on the upgrade screen by its resource name through ResourceIds, so the id is
     * resolved at runtime.
     */
    private View view(String id) {
        return page.get().findViewById(ResourceIds.getResourceId("id", id));
    }

    /** Init opens the upgrade page; the page starts WorkService (run here as Android would) and the download. */
    private void download() throws Exception {
        sdk.init();
        Intent intent = sdk.startedScreen();
        // The screen init started must carry type 3, and the title check then confirms it is the
        // upgrade page showing the published notes.
        assertEquals(3, intent.getIntExtra("type", 0));
        page = Robolectric.buildActivity(MultiLaunchActivity.class, intent).setup();
        assertEquals("修复了若干问题", ((TextView) view("mumu_sdk_upgrade_title")).getText().toString());
        // Robolectric does not start services by itself. The intent the page queued is taken from
        // the shadow application and driven through create and startCommand, so the download has a
        // running service.
        service = Robolectric.buildService(WorkService.class, shadowOf(sdk.game.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Start is clicked only after the service exists, because the download runs through
        // WorkService.
        view("mumu_sdk_upgrade_start").performClick();
    }

    private File apkFile() {
        return new File(sdk.game.getFilesDir(), "mumusdk_upgrade/mumu_sdk_upgrade.apk");
    }

    /**
     * Polls through SdkTestSupport.await until the view is shown, because the download finishes
     * asynchronously and an immediate assertion would race it.
     */
    private void awaitShown(final String id) throws Exception {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(id).isShown();
            }
        });
    }

    @Test
    public void updateIsDownloadedWithProgressAndInstalledThroughTheFileProvider() throws Exception {
        download();
        awaitShown("mumu_sdk_upgrade_done_install");
        NotificationManager notifications = (NotificationManager) sdk.game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 100 must report full progress once the download has
        // finished.
        Notification notification = shadowOf(notifications).getNotification(100);
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        // The install request is the next activity started on the application. It must view the
        // downloaded file as a package archive through the content URI of the upgrade file
        // provider.
        Intent install = shadowOf(sdk.game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.brimemex.persona5x.mumusdk.upgrade.fileprovider/mumusdk_upgrade/mumu_sdk_upgrade.apk"),
                install.getData());
        // The file on disk must match the published bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void damagedDownloadFailsItsMd5CheckAndIsNotInstalled() throws Exception {
        // The server is told to serve a corrupted file before the download starts, so the MD5
        // check that runs after the download fails.
        sdk.server.damageUpgradeFile();
        download();
        awaitShown("mumu_sdk_upgrade_operate_retry");
        // The expected tip is the download-error format string filled with the check-error string,
        // both read from resources so the test follows their wording.
        assertEquals(String.format(sdk.game.getString(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_download_error")),
                        sdk.game.getString(ResourceIds.getResourceId("string", "mumu_sdk_upgrade_err_check_error"))),
                ((TextView) view("mumu_sdk_upgrade_progress_tips")).getText().toString());
        // A failed check must start no install intent and leave no file behind.
        assertNull(shadowOf(sdk.game.getApplication()).getNextStartedActivity());
        assertFalse(apkFile().exists());
    }
}
