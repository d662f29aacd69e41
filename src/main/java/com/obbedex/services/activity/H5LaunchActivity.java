/*
 * Proxy activity whose delegate is an H5LaunchActivityApiProxy wrapping an H5LaunchDelegate tied
 * to this activity.
 */
package com.obbedex.services.activity;

import com.obbedex.services.bridge.H5LaunchActivityApiProxy;

public class H5LaunchActivity extends BaseProxyActivity {
    @Override
    public ActivityDelegate createProxy() {
        return new H5LaunchActivityApiProxy(this, new H5LaunchDelegate(this));
    }
}
