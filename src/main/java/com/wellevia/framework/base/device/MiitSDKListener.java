/*
 * Deprecated single-method callback that delivers a device ID string.
 */
package com.wellevia.framework.base.device;

@Deprecated
public interface MiitSDKListener {
    void onMiitSDKFinishValidation(String deviceId);
}
