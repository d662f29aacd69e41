/*
 * Checks that MuMuApiCallbackHandler sends a quit result to the registered callback once and
 * forgets that callback before calling it, so a callback registered during the call survives.
 * Trace: onQuit(true) calls the first onConfirm, which adds "first" and registers the second
 * callback; onQuit(false) calls the second onCancel, adding "second"; the last onQuit(false) finds
 * nothing registered. The list is therefore ["first", "second"], and "first cancel" never appears.
 */
package com.obbedex.services.core;

import static org.junit.Assert.assertEquals;

import com.obbedex.services.external.MuMuQuitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MuMuApiCallbackHandlerTest {

    @Test
    public void oneShotCallbackIsClearedBeforeItRuns() {
        final MuMuApiCallbackHandler handler = new MuMuApiCallbackHandler();
        final List<String> calls = new ArrayList<>();
        handler.register(new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                calls.add("first");
                // registered from inside the callback: kept for the next result
                handler.register(new MuMuQuitCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        calls.add("second");
                    }
                });
            }

            @Override
            public void onCancel() {
                calls.add("first cancel");
            }
        });
        handler.onQuit(true);
        handler.onQuit(false);
        // No callback is left by now, so this result adds nothing.
        handler.onQuit(false);
        assertEquals(Arrays.asList("first", "second"), calls);
    }
}
