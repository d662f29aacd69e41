/*
 * Logs in so the overlay stack sits on the game activity, then launches web pages onto it and
 * sends back keys through the overlay root. A page launched as not cancellable ignores back, and a
 * second launch while it is on top leaves the same provider on top. The next back then empties the
 * stack and detaches the root. The finally block destroys the stack, so a failed assertion does
 * not leave overlays behind.
 */
package com.obbedex.services.core.lifecycle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.WebFragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleViewStackTest {

    private static boolean back(View root) {
        // The non-short-circuit & always sends the key-up event, even when key-down was not
        // handled, and the result is true only when both were handled.
        return root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                & root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void webPageOverlaysTheGameAndBackClosesIt() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // login puts the overlay stack on the game's activity
        MuMuApi.getInstance().login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
            }
        });
        LifecycleViewStack stack = MuMuApiImpl.getStack();
        try {
            LaunchLifecycleView.launch("https://page.example/", false);
            LifecycleViewProvider page = stack.getTop();
            assertTrue(page instanceof WebFragmentFactory);
            // The overlay root is the parent of the page's own root view; it having a parent shows
            // it is attached to the game window.
            View root = (View) page.getRootView().getParent();
            assertNotNull(root.getParent());
            // a page that cannot be cancelled stays on back
            assertTrue(back(root));
            assertTrue(stack.getTop() == page);
            // A second launch changes nothing on the stack: the top is the same provider.
            LaunchLifecycleView.launch("https://page.example/next");
            assertTrue(stack.getTop() == page);
            // This back both pops the page and removes the overlay root from the window.
            assertTrue(back(root));
            assertNull(stack.getTop());
            assertNull(root.getParent());
        } finally {
            stack.destroy();
        }
    }
}
