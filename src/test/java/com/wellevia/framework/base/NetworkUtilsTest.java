/*
 * Checks NetworkUtils against a shadowed connectivity service. With a connected Wi-Fi network
 * active, it reports type wifi and a working connection, and it can take and drop a wake lock for
 * Wi-Fi once that lock is enabled. After the active network is cleared, it reports NULL and no
 * connection.
 */
package com.wellevia.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void reportsNetworkStateAndHoldsWifiPowerLock() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected Wi-Fi network as the active one; both the static helpers and the
        // instance read it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkUtils utils = NetworkUtils.getInstance(app);

        assertEquals("wifi", NetworkUtils.getNetType(app));
        assertTrue(NetworkUtils.isWifi(app));
        assertTrue(utils.checkNetworkState());
        assertEquals(ConnectivityManager.TYPE_WIFI, utils.getNetworkType());
        assertNull(utils.getAPNProxy());

        // Enabling the power lock first lets acquireWifiPowerLock create and hold a wake lock.
        utils.setWifiPowerLock(true);
        utils.acquireWifiPowerLock();
        // The wake lock is taken from the shadow power manager as the latest one created.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        utils.releaseWifiPowerLock();
        assertFalse(wakeLock.isHeld());

        // Clearing the active network makes getNetType return the string NULL and
        // checkNetworkState return false on the same instance.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NULL", NetworkUtils.getNetType(app));
        assertFalse(utils.checkNetworkState());
    }
}
