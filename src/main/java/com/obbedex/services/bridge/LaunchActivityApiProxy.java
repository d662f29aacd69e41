/*
 * Picks the implementation behind LaunchActivity at construction, passing the proxy activity and
 * the local delegate to the base class.
 */
package com.obbedex.services.bridge;

import android.app.Activity;

import com.obbedex.services.activity.ActivityDelegate;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;
import com.obbedex.shared.services.activity.LaunchActivityApiImpl;

/**
 * Proxy of LaunchActivity: the shared library's delegate when it is enabled, else the local one.
 */
public class LaunchActivityApiProxy extends BaseActivityApiProxy {
    public LaunchActivityApiProxy(Activity activityProxy, ActivityDelegate baseActivityApi) {
        super(activityProxy, baseActivityApi);
    }

    @Override
    public BaseActivityApiImpl createBaseActivityApiImpl(Activity activityProxy) {
        // Called from the super constructor, so no field of this class is set yet. Without the
        // shared library this gives null and every call stays local.
        try {
            // Catching Throwable also covers linkage errors such as NoClassDefFoundError when the
            // class cannot load.
            return new LaunchActivityApiImpl(activityProxy);
        } catch (Throwable throwable) {
            // The failure is only printed to standard error and never rethrown.
            throwable.printStackTrace();
            return null;
        }
    }
}
