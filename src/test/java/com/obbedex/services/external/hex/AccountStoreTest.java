/*
 * Checks that the current user's token, the client id and the device id survive a simulated
 * restart, and that the SQLite files hold none of them as plain bytes. A user is saved straight
 * into AccountManager. SdkTestSupport.restart then drops the AccountManager instance and runs init
 * again, so the values compared afterwards come from the store. Finally every file in the
 * databases directory is read raw and searched.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obbedex.services.external.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void accountClientIdAndDeviceAreKeptEncryptedAcrossARestart() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        try {
            sdk.init(); // registers the device
            UserInfo2 user = new UserInfo2();
            user.setUid(42);
            user.setToken("token-of-user-42");
            user.setLogin(true);
            AccountManager.getInstance().setCurrentUser(user);
            String clientId = AccountManager.getInstance().getClientId();
            String deviceId = AccountManager.getInstance().getDeviceId();
            assertNotNull(deviceId);

            // Everything read below comes from a new AccountManager loading the store.
            sdk.restart();
            assertEquals("token-of-user-42", AccountManager.getCurrentUser().getToken());
            assertEquals(clientId, AccountManager.getInstance().getClientId());
            assertEquals(deviceId, AccountManager.getInstance().getDeviceId());

            StringBuilder stored = new StringBuilder();
            for (File file : sdk.game.getDatabasePath("mumu_sdk.db").getParentFile().listFiles()) {
                // ISO-8859-1 maps every byte to one char, so any file converts without loss and
                // indexOf matches ASCII text byte for byte.
                stored.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            }
            assertTrue(stored.indexOf("MUMU_SDK_client_id") >= 0); // the schema is plain, the rows are not
            assertFalse(stored.indexOf("token-of-user-42") >= 0 || stored.indexOf(deviceId) >= 0
                    || stored.indexOf(clientId) >= 0);
        } finally {
            sdk.close();
        }
    }
}
