/*
 * Proxy activity whose delegate is a MultiLaunchActivityApiProxy wrapping a MultiLaunchHelper tied
 * to this activity.
 */
package com.obbedex.services.activity;

import com.obbedex.services.bridge.MultiLaunchActivityApiProxy;

public class MultiLaunchActivity extends BaseProxyActivity {
    @Override
    public ActivityDelegate createProxy() {
        return new MultiLaunchActivityApiProxy(this, new MultiLaunchHelper(this));
    }
}
