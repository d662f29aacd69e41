/*
 * Callback that receives the permission name and whether it ended up granted.
 */
package com.wellevia.permission.open;

public interface OnePermissionListener {
    void onPermissionResult(String permission, boolean granted);
}
