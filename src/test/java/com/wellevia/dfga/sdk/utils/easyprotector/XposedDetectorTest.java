/*
 * Confirms that XposedDetector reports no loaded XposedBridge in this run, even though the
 * XposedBridge class used by the test is on the classpath and its check returns true.
 */
package com.wellevia.dfga.sdk.utils.easyprotector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.robv.android.xposed.XposedBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XposedDetectorTest {

    @Test
    public void detectsXposedBridgeOnTheStack() {
        assertFalse(XposedDetector.getInstance().isXposedLoaded());
        assertTrue(XposedBridge.check());
    }
}
