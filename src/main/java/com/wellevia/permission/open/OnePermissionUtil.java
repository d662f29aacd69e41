/*
 * Requests one runtime permission and reports the outcome to a listener. When no request is
 * needed, the listener is called at once on the calling thread. Otherwise a fragment with no view
 * is added to the activity. It asks in onCreate, removes itself when the result arrives and then
 * calls back. The fragment's fields carry the permission and listener from requestPermission to
 * that callback.
 */
package com.wellevia.permission.open;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * 运行时权限申请：已授权或低于 Android 6.0 时立即回调，否则通过无界面 Fragment 申请后回调。
 */
public class OnePermissionUtil {

    private static final String FRAGMENT_TAG = "OnePermissionFragment";
    /**
     * Checked in onRequestPermissionsResult, so results for any other request code are ignored.
     */
    static final int REQUEST_CODE = 0x4f50;

    public static void requestPermission(Activity activity, String permission, OnePermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionResult(permission, true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permission = permission;
        fragment.listener = listener;
        // commitAllowingStateLoss avoids an exception when the activity has already saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        /**
         * Assigned directly, not through arguments. A fragment that the system recreates therefore
         * has both fields null, which onCreate checks.
         */
        String permission;
        OnePermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permission == null) {
                // 被系统重建时已没有回调，直接移除
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request starts once the fragment is created, so the system's dialog appears only
            // after the add transaction runs.
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty grantResults array counts as denied. Only the first entry is read, since
            // exactly one permission was requested.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Removal happens before the callback and whether or not a listener is set.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener != null) {
                listener.onPermissionResult(permission, granted);
            }
        }
    }
}
