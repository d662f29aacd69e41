/*
 * Proxy activity whose delegate is a LaunchActivityApiProxy wrapping a LaunchDispatcher tied to
 * this activity.
 */
package com.obbedex.services.activity;

import com.obbedex.services.bridge.LaunchActivityApiProxy;

public class LaunchActivity extends BaseProxyActivity {
    @Override
    public ActivityDelegate createProxy() {
        return new LaunchActivityApiProxy(this, new LaunchDispatcher(this));
    }
}
