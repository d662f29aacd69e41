/*
 * Intercepts the back key on a frame layout and sends it to an optional callback. When the
 * callback consumes the back key-down, the matching key-up is swallowed too, so neither event
 * reaches the layout's normal dispatch. Other keys, and back presses while no callback is set, go
 * through the frame layout's own dispatch.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class BackPressFrameLayout extends FrameLayout {
    /**
     * Records whether the last back key-down was consumed, so the next back event that is not a
     * key-down is also consumed, and the flag is then cleared.
     */
    private boolean isKeyDown = false;
    @Nullable
    private LifecycleFunction.SimpleCallback mCallback;

    public BackPressFrameLayout(@NonNull Context context) {
        super(context);
    }

    public BackPressFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns this so creation and wiring can be chained, as in new
     * BackPressFrameLayout(ctx).setCallback(cb).
     */
    public BackPressFrameLayout setCallback(LifecycleFunction.SimpleCallback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mCallback == null) {
            //ignored
        } else if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            //ignored
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mCallback.onBackPressed()) {
                isKeyDown = true;
                return true;
            } else {
                // A refused press returns false without calling super, so the key-down is reported
                // unhandled instead of being dispatched to children.
                isKeyDown = false;
                return false;
            }
        } else if (isKeyDown) {
            isKeyDown = false;
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
