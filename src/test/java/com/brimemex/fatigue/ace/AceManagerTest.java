/*
 * Checks that starting the anti-cheat depends on the server's switch. With the switch off, init
 * starts no game key. With it on, the key and game id from the server reach TP2Sdk. A local
 * ExtensionServer answers on the core domain and counts ace config requests. The test uses that
 * count to know each init has been answered before it asserts.
 */
package com.brimemex.fatigue.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.server.ExtensionServer;
import com.tencent.tersafe2.TP2Sdk;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read from the test app's config, so the server and the manager use the same key.
     */
    private final String appKey = SDKInfoSyncAPI.getAppKey(app);

    @Test
    public void antiCheatStartsWithDecryptedKeyOnlyWhenServerSwitchIsOn() throws Exception {
        try (ExtensionServer server = new ExtensionServer(appKey, "女神异闻录")) {
            FatigueTestSupport.pointDomains(app, "coreDomain", server.url());
            server.setAce(false, 9001, "ace-game-key");
            AceManager.getInstance().init(app, 4001, appKey, 1);
            // The test waits for the answer before asserting. Asserting at once would see no key
            // even if the switch were ignored.
            idleUntilAnswered(server, 1);
            assertNull(TP2Sdk.startedGameKey());

            server.setAce(true, 9001, "ace-game-key");
            // A second init must send a second config request. The wait counts to 2, so the first
            // answer is not mistaken for this one.
            AceManager.getInstance().init(app, 4001, appKey, 1);
            idleUntilAnswered(server, 2);
            assertEquals("ace-game-key", TP2Sdk.startedGameKey());
            assertEquals(9001, TP2Sdk.startedGameId());
        }
    }

    /** Runs the main looper until the ace config was asked for count times and its answer delivered. */
    private static void idleUntilAnswered(ExtensionServer server, int count) throws InterruptedException {
        FatigueTestSupport.idleUntil(() -> server.received(ExtensionServer.ACE_CONFIG) >= count);
        // The answer may still be on its way after the count is reached. Ten more rounds of 20 ms
        // sleep and idle, about 200 ms, let it arrive on the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
