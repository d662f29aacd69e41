/*
 * Registers a pay plugin with MPayBridge and checks that MPayBridgeImpl forwards support checks
 * and order JSON to it. The plugin answers twice, yet only the first answer, "0:paid", reaches
 * OnResult. Setting installed to false in finally shows that isSupport asks the plugin again on
 * every call instead of keeping an earlier answer.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.obbedex.services.core.MPayBridgeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MPayBridgeTest {

    /** The host's pay plugin: pays the order it is given and answers twice. */
    private static class Plugin implements MPayPluginExecutor {
        /**
         * Read on every isSupport call, so changing it after registration changes what the bridge
         * reports.
         */
        boolean installed = true;
        String order;

        @Override
        public Action getAction() {
            return Action.PAY;
        }

        @Override
        public boolean isSupport() {
            return installed;
        }

        @Override
        public void execute(String json, Callback callback) {
            // Stores the JSON it was given, so the test can check the order passed through
            // unchanged.
            order = json;
            callback.invoke(0, "paid");
            // A second answer to the same request, used to show that only one reaches the caller.
            callback.invoke(1, "again");
        }
    }

    @Test
    public void registeredPluginExecutesPaymentsAndAnswersOnce() {
        Plugin plugin = new Plugin();
        MPayBridge.getInstance().registerExecutor(plugin);
        final List<String> results = new ArrayList<>();
        try {
            assertTrue(MPayBridgeImpl.isSupport());
            assertTrue(MPayBridgeImpl.execute("{\"order\":\"o1\"}", new MPayBridgeImpl.OnResult() {
                @Override
                public void onResult(int status, String result) {
                    results.add(status + ":" + result);
                }
            }));
        } finally {
            plugin.installed = false;
        }
        assertEquals("{\"order\":\"o1\"}", plugin.order);
        assertEquals(Arrays.asList("0:paid"), results);
        // Now false because the plugin was asked again after installed was cleared.
        assertFalse(MPayBridgeImpl.isSupport());
    }
}
