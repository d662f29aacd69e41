/*
 * Exercises ExtensionApi against a local ExtensionServer that setUp builds with the app key and
 * tearDown closes. setUp points the coreDomain at that server, so the assertions on
 * server.received() count real requests. The IP test drives getIpInfo through a callback and folds
 * success or failure into one string. The credential test calls getCredentialInfo synchronously,
 * first on the test's own thread and then on a worker thread, and parses the JSON it returns.
 */
package com.brimemex.fatigue.extension;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.extension.net.bean.UserIpInfo;
import com.brimemex.fatigue.extension.open.IGetUserIpCallback;
import com.brimemex.fatigue.server.ExtensionServer;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtensionApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String appKey = SDKInfoSyncAPI.getAppKey(app);
    private ExtensionServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test means each test's received() counts start from that test alone.
        server = new ExtensionServer(appKey, "女神异闻录");
        FatigueTestSupport.pointDomains(app, "coreDomain", server.url());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void ipInfoComesFromServerAndEmptyIpIsRefused() throws Exception {
        assertEquals("50003 IP为空", ipInfo(""));
        // An empty ip is answered with code 50003 without any request, so the IP_INFO counter
        // stays at zero.
        assertEquals(0, server.received(ExtensionServer.IP_INFO));
        assertEquals("192.168.1.8 局域网", ipInfo("192.168.1.8"));
    }

    @Test
    public void credentialIsFetchedOffMainThreadAndRefusedOnIt() throws Exception {
        FatigueTestSupport.signIn("u1", "token");
        // Robolectric runs the test body on the main thread, so this call returns code -1 and
        // sends nothing to the server.
        String refused = ExtensionApi.getInstance().getCredentialInfo(app, 4001, appKey, "release");
        assertEquals(-1, new JSONObject(refused).getInt("code"));
        assertEquals(0, server.received(ExtensionServer.CREDENTIAL));

        final AtomicReference<String> answer = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                answer.set(ExtensionApi.getInstance().getCredentialInfo(app, 4001, appKey, "release"));
            }
        });
        worker.start();
        // join waits at most ten seconds; if the worker hasn't finished, answer is still null and
        // the parse below makes the test fail.
        worker.join(10000);
        JSONObject body = new JSONObject(answer.get());
        assertEquals(0, body.getInt("code"));
        assertEquals("release", body.getJSONObject("result").getString("branchName"));
    }

    /**
     * Returns "ip country" on success or "code msg" on failure, so a single assertEquals checks
     * either outcome; the value the callback stores is handed back through awaitOnMain.
     */
    private String ipInfo(String ip) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        ExtensionApi.getInstance().getIpInfo(app, 4001, appKey, ip, new IGetUserIpCallback() {
            @Override
            public void onQuerySuccess(UserIpInfo info) {
                result.set(info.getIp() + " " + info.getCountry());
            }

            @Override
            public void onQueryFail(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        return awaitOnMain(result);
    }
}
