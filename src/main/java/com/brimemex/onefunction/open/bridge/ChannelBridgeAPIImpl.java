/*
 * Singleton that dispatches named bridge calls: only the "AgreeUserTerm" name has an effect,
 * forwarding to the extension API's agreeUserTerm, while the parameter object is only logged.
 */
package com.brimemex.onefunction.open.bridge;

import com.brimemex.fatigue.util.Logger;
import com.brimemex.onefunction.open.OneFunctionSDK;

public class ChannelBridgeAPIImpl {

    public static ChannelBridgeAPIImpl getInstance() {
        return ChannelBridgeAPIImpl.InstanceHolder.INSTANCE;
    }

    private ChannelBridgeAPIImpl() {
    }

    void commonCallFunction(String function, ChannelBridgeParam channelBridgeParam, IChannelBridgeListener... listeners) {

        Logger.info("", "ChannelBridgeAPIImpl function=" + function + " channelBridgeParam=" + (channelBridgeParam != null ? channelBridgeParam.toString() : null));

        // Calling equals on the constant means a null function name simply matches nothing.
        if (AGREE_USER_TERM.equals(function)){
            OneFunctionSDK.extensionAPI().agreeUserTerm();
        }
    }

    private static final String AGREE_USER_TERM = "AgreeUserTerm";

    /**
     * 单例持有者
     */
    private static class InstanceHolder {
        /**
         * Created once, when getInstance first loads the holder class.
         */
        public static final ChannelBridgeAPIImpl INSTANCE = new ChannelBridgeAPIImpl();
    }

}
