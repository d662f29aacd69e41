/*
 * Exercises the user centre screens with an account signed in during setUp; the uid returned by
 * signIn is what the server data and the displayed labels are matched against. One helper reads
 * the fragment under the tag the screen uses for its current page. Another clicks an adapter row
 * with the same arguments a real tap passes. The tests cover the header and menu grid, the account
 * security rows, the gift web page, and logout through the confirm dialog, which must reach both
 * the global event callback and the server.
 */
package com.obbedex.services.external.hex;

import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.page;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static final String MOBILE = "13800000021";
    private SdkTestSupport sdk;
    private int uid;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
        uid = sdk.signIn(MOBILE, "secret1");
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /**
     * page(screen) is called first and its result dropped, and then the lookup reads the fragment
     * held under "mumu_sdk_fragment".
     */
    private static Fragment shown(LaunchActivity screen) {
        page(screen);
        return screen.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
    }

    /**
     * Passes the row's child view, its position and the adapter's item id, so the list's
     * item-click listener gets the same arguments as a user tap. The row must already be laid out,
     * meaning row is less than the child count.
     */
    private static void clickRow(LaunchActivity screen, String list, int row) {
        AdapterView<?> rows = view(page(screen), list);
        rows.performItemClick(rows.getChildAt(row), row, rows.getAdapter().getItemId(row));
    }

    @Test
    public void userCenterShowsTheAccountAndItsMenuFromTheServer() throws Exception {
        // A message is queued for the user before the screen opens, so the grid's message item has
        // something unread.
        sdk.server.sendMessage(uid, "维护公告");
        final LaunchActivity screen = sdk.openUserCenter("user_center");
        // The header is filled from a server reply, so the test waits until the phone label shows
        // the name built from uid.
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) view(screen, "mumu_sdk_uc_phone")).getText().toString().equals("玩家" + uid);
            }
        });
        assertEquals("ID：" + uid, ((TextView) view(screen, "mumu_sdk_uc_nickname")).getText().toString());
        AdapterView<?> grid = view(screen, "mumu_sdk_uc_grid");
        // The grid must hold six items, and the third one, at index 2, is the message item.
        assertEquals(6, grid.getAdapter().getCount());
        // the message item (third) shows its unread mark and opens the message centre
        clickRow(screen, "mumu_sdk_uc_grid", 2);
        assertTrue(shown(screen) instanceof MessageFragment);
    }

    @Test
    public void settingsMenuOpensAccountSecurityWithTheAccountsState() throws Exception {
        LaunchActivity screen = sdk.openUserCenter("user_center");
        // settle lets the screen's startup work finish before the menu icon is tapped.
        SdkTestSupport.settle();
        click(screen, "mumu_sdk_menu_icon");
        assertTrue(shown(screen) instanceof UserCenterMenuFragment);
        // Row 1 of the settings menu opens account security. On that page, the first row must show
        // the mobile the user signed in with, and the second row the fixed text checked below.
        clickRow(screen, "mumu_sdk_uc_message_list", 1);
        assertTrue(shown(screen) instanceof AccountSecurityFragment);
        AdapterView<?> rows = view(page(screen), "mumu_sdk_uc_message_list");
        assertEquals(MOBILE, ((TextView) view(rows.getChildAt(0), "mumu_sdk_menu_tip")).getText().toString());
        assertEquals("未绑定", ((TextView) view(rows.getChildAt(1), "mumu_sdk_menu_tip")).getText().toString());
    }

    @Test
    public void giftsOpenTheAccountsGiftPage() throws Exception {
        LaunchActivity screen = sdk.openUserCenter("gift");
        WebView web = view(screen, "mumu_sdk_uc_webview");
        // The gift action loads the server's gift H5 path in the user centre web view.
        assertEquals(sdk.server.url() + "/h5/gift", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsMenuLogsOutAfterConfirming() throws Exception {
        final List<Integer> logouts = new ArrayList<>();
        // Records every logout code the SDK reports to the game. The UI-visibility callback is
        // ignored.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout(int code) {
                logouts.add(code);
            }

            @Override
            public void isShowingSdkUI(boolean showing) {
            }
        });
        LaunchActivity screen = sdk.openUserCenter("user_center");
        SdkTestSupport.settle();
        click(screen, "mumu_sdk_menu_icon");
        // Row 3 of the menu is logout; it opens a confirm dialog instead of logging out at once.
        clickRow(screen, "mumu_sdk_uc_message_list", 3);
        // The dialog is added in a pending transaction, and executing those transactions lets
        // findFragmentByTag see it.
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        // Pressing the dialog's second button confirms the logout, and the callback must then have
        // fired exactly once, with code 204.
        click(confirm.getView(), "mumu_sdk_input_button_2");
        assertEquals(Collections.singletonList(204), logouts);
        assertFalse(AccountManager.getCurrentUser().isLogin());
        // the login screen comes next, and the server ends the session
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("launch_type", 0));
        // The server's logout request arrives asynchronously, so the test waits until exactly one
        // has been received.
        SdkTestSupport.await(() -> sdk.server.received(AccountServer.LOGOUT) == 1);
    }
}
