/*
 * Checks ChannelBridgeAPIImpl.commonCallFunction, which the game calls with a function name as a
 * string. Only "AgreeUserTerm" changes the stored user-term agreement; any other name, here
 * "OpenUserTerm", leaves it untouched.
 */
package com.brimemex.onefunction.open.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.server.ExtensionServer;
import com.brimemex.onefunction.open.OneFunctionTestSupport;
import com.brimemex.userterm.util.UserTermStorage;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game calls commonCallFunction by name (it is not public Java API). */
@RunWith(RobolectricTestRunner.class)
public class ChannelBridgeAPIImplTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void agreeUserTermIsRecordedAndOtherFunctionsAreOnlyLogged() throws Exception {
        String appKey = SDKInfoSyncAPI.getAppKey(app);
        // The server lives only for the duration of initExtension. try-with-resources closes it
        // before the bridge calls, which must therefore work without any network answer.
        try (ExtensionServer server = new ExtensionServer(appKey, "女神异闻录")) {
            FatigueTestSupport.pointDomains(app, "coreDomain", server.url());
            OneFunctionTestSupport.initExtension(app, appKey);
        }
        ChannelBridgeAPIImpl.getInstance().commonCallFunction("OpenUserTerm", new ChannelBridgeParam());
        shadowOf(Looper.getMainLooper()).idle();
        // After a name other than "AgreeUserTerm", entry 0 of the stored agreement must still read
        // as not agreed.
        assertFalse(UserTermStorage.hasAgreed(app, 0));

        // A null parameter is accepted for this function name; the agreement is stored without
        // reading any field of it.
        ChannelBridgeAPIImpl.getInstance().commonCallFunction("AgreeUserTerm", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserTermStorage.hasAgreed(app, 0));
    }
}
