/*
 * Walks a CosFileModel through its per-file upload loop without uploading anything: for each file
 * not already marked failed, it prepares the remote path and records a success, then moves on.
 * Three files cover the cases: one with content, one empty and one that does not exist, and only
 * the first ends up as a success. The test then checks the remote path layout and the error JSON
 * that lists every entry with its code.
 */
package com.wellevia.android.library.debugsdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.context.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CosFileModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadBookkeepingKeepsSuccessesAndErrors() throws Exception {
        // The model gets its context through the static ContextHolder, so it is set before
        // construction.
        ContextHolder.appContext = RuntimeEnvironment.getApplication();
        File report = folder.newFile("report.txt");
        FileOutputStream out = new FileOutputStream(report);
        // One byte of content makes this the only file that can pass; the model marks the empty
        // and missing files as failed itself.
        out.write(1);
        out.close();
        File empty = folder.newFile("empty.txt");
        File missing = new File(folder.getRoot(), "missing.txt");
        CosFileModel model = new CosFileModel(Arrays.asList(report, empty, missing), "crash", "key1", "1.0",
                "android", "game", "cn", "ch", "dir", "user", "device", "desc");

        // isCurrentFailed is checked before recording, so files the model rejected keep their own
        // error code instead of being marked successful.
        while (!model.isIndexExhausted()) {
            if (!model.isCurrentFailed()) {
                model.prepareReportPath("prod/");
                model.recordSuccess(0, "ok");
            }
            model.nextFile();
        }

        List<CosFileModel.FileEntry> done = model.getSuccessEntries();
        assertEquals(1, done.size());
        assertTrue(done.get(0).getRemotePath(), done.get(0).getRemotePath()
                .matches("prod/reportFile/game/key1/android/1\\.5\\.7\\.0/.*/dir/[0-9a-f]{32}/report\\.txt"));
        // Every entry that left 1001 is listed, the uploaded one with its result code 0.
        JSONArray errors = new JSONArray(model.toErrorJson());
        assertEquals(3, errors.length());
        // The empty file ends with code 111 and the missing one with 110, listed in the order the
        // files were given.
        assertEquals(111, errors.getJSONObject(1).getInt("errorCode"));
        assertEquals(110, errors.getJSONObject(2).getInt("errorCode"));
    }
}
