package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;

class AnalyticsListener implements InnerAnalyticsAPI.InstanceHolder {
 
    final OneSDKCore core;
 
    AnalyticsListener(OneSDKCore core) {
        this.core = core;
    }
    
    public void onRefresh() {
        // Posted, not run inline, so the pending-message check runs on the handler's own thread.
        core.handler.post(new ResendMessageTask(this));
    }
    
}
