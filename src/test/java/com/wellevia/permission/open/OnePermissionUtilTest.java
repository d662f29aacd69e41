/*
 * Checks OnePermissionUtil.requestPermission on a Robolectric activity. A missing permission is
 * requested through a fragment tagged OnePermissionFragment, and the listener hears the answer
 * only when that fragment's onRequestPermissionsResult runs. A permission that is already held is
 * reported at once.
 */
package com.wellevia.permission.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnePermissionUtilTest {

    @Test
    public void asksForMissingPermissionAndReportsTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Boolean> granted = new AtomicReference<>();
        OnePermissionListener listener = new OnePermissionListener() {
            @Override
            public void onPermissionResult(String permission, boolean ok) {
                granted.set(ok);
            }
        };

        OnePermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, listener);
        // The fragment is added in a pending transaction; executing it starts the system
        // permission request.
        activity.getFragmentManager().executePendingTransactions();
        // Nothing is reported while the request is still open.
        assertNull(granted.get());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("OnePermissionFragment");
        // Gives the fragment a denial under OnePermissionUtil.REQUEST_CODE, the code it waits for.
        fragment.onRequestPermissionsResult(OnePermissionUtil.REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, granted.get());

        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA already granted, the listener gets true synchronously, with no fragment
        // round trip.
        OnePermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, listener);
        assertEquals(Boolean.TRUE, granted.get());
    }
}
