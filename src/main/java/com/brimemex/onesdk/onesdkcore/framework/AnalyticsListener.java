/*
 * When analytics initialization completes, this posts a ResendMessageTask onto the core's handler,
 * so that any queued timeout message fires at once.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;

class AnalyticsListener implements InnerAnalyticsAPI.OnInitListener {
 
    final OneSDKCore2 core;
 
    AnalyticsListener(OneSDKCore2 core) {
        this.core = core;
    }
    
    @Override
    public void onInit() {
        core.handler.post(new ResendMessageTask(this));
    }
    
}
