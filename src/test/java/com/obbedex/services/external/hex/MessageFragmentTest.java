/*
 * Checks the message center in the user center. setUp sends ten messages, newest last; messages
 * opens the my_message page and waits for the list. Tests read rows through the adapter and check
 * read marks, paging by four and the message list that AccountManager keeps for each user id.
 */
package com.obbedex.services.external.hex;

import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.page;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.view.webview.WebViewEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private SdkTestSupport sdk;
    private int uid;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
        uid = sdk.signIn("13800000041", "secret1");
        // Sent 1 to 10, so the list shows message 10 first.
        for (int i = 1; i <= 10; i++) {
            sdk.server.sendMessage(uid, "消息" + i);
        }
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    private static AdapterView<?> list(LaunchActivity screen) {
        return view(screen, "mumu_sdk_uc_message_list");
    }

    private static String title(LaunchActivity screen, int row) {
        return ((MessageListResponse.MessageItem) list(screen).getAdapter().getItem(row)).getTitle();
    }

    private LaunchActivity messages() throws Exception {
        final LaunchActivity screen = sdk.openUserCenter("my_message");
        // The list loads asynchronously; its layout becomes visible only once messages arrive.
        SdkTestSupport.await(() -> view(screen, "mumu_sdk_uc_message_layout").getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void openedMessageShowsItsPageAndIsMarkedRead() throws Exception {
        LaunchActivity screen = messages();
        AdapterView<?> list = list(screen);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Row 0 is the newest message; the cached copy in AccountManager must now carry redot 1.
        MessageListResponse.MessageItem newest = AccountManager.getInstance().getMessageList(uid).getItems().get(0);
        assertEquals(1, newest.getRedot());
        // The opened message shows as a WebViewEx, the first child of the page.
        WebViewEx web = (WebViewEx) ((ViewGroup) page(screen)).getChildAt(0);
        // The loaded address holds the message id followed by a query string.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/h5/messages/" + newest.getId() + "?"));
    }

    @Test
    public void messagesArePagedByFourAndCachedPerUser() throws Exception {
        final LaunchActivity screen = messages();
        assertEquals("消息10", title(screen, 0));
        click(screen, "mumu_sdk_message_indicator_next");
        assertEquals("2", ((TextView) view(screen, "mumu_sdk_message_indicator_number")).getText().toString());
        assertEquals(4, list(screen).getAdapter().getCount());
        // Ten messages by four: page 1 holds 10 to 7, page 2 holds 6 to 3 and page 3 holds 2 and
        // 1, hence count 2 next.
        assertEquals("消息6", title(screen, 0));
        click(screen, "mumu_sdk_message_indicator_next");
        assertEquals(2, list(screen).getAdapter().getCount());
        // the last page asks for older messages; there are none, so next stays off
        SdkTestSupport.settle();
        // Settles first so the request for older messages is answered before next is checked.
        assertFalse(view(screen, "mumu_sdk_message_indicator_next").isEnabled());

        // opened again, the cached list asks only for what is newer
        sdk.server.sendMessage(uid, "消息11");
        final LaunchActivity again = sdk.openUserCenter("my_message");
        SdkTestSupport.await(() -> "消息11".equals(title(again, 0)));
        // The cache now holds the ten old messages plus the new one.
        assertEquals(11, AccountManager.getInstance().getMessageList(uid).getItems().size());

        // another user has no cache of his own
        sdk.signIn("13800000042", "secret1");
        LaunchActivity other = sdk.openUserCenter("my_message");
        SdkTestSupport.await(() -> view(other, "mumu_sdk_uc_message_empty_layout").getVisibility() == View.VISIBLE);
        // The second user has no cached list, and his page shows the empty layout instead.
        assertNull(AccountManager.getInstance().getMessageList(AccountManager.getInstance().getCurrentUserId()));
        assertFalse(view(other, "mumu_sdk_uc_message_layout").getVisibility() == View.VISIBLE);
    }
}
