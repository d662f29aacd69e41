/*
 * Reports soft keyboard height by watching the visible window frame of a zero-width popup attached
 * to an activity. The constructor registers the popup as a global layout listener on its own
 * content view. Each layout pass then compares the frame's bottom edge with the tallest bottom
 * seen in the current orientation. A listener set through setKeyboardListener hears only changes,
 * and setLayoutListening adds or removes the layout callback.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View anchorView;
    private OnKeyboardListener keyboardListener;
    private final Rect visibleFrame = new Rect();
    /**
     * Tallest bottom seen so far in the current orientation, used as the keyboard-closed baseline.
     */
    private int maxVisibleBottom;
    /**
     * Starts at 0, so the first layout pass whose orientation differs from 0 resets the baseline
     * to that frame's bottom.
     */
    private int lastOrientation;
    /**
     * Height last reported to the listener, kept so that repeated layouts with the same height are
     * not reported twice; 0 means closed was last reported.
     */
    private int lastKeyboardHeight = 0;

    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        this.anchorView = new View(activity);
        setContentView(this.anchorView);
        try {
            this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            setWidth(0);
            setHeight(-1);
            setSoftInputMode(16);
            setInputMethodMode(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setKeyboardListener(OnKeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Removal uses the newer observer method from API 16 on and the older spelling below that;
     * both detach this same listener instance.
     */
    public void setLayoutListening(boolean listen) {
        if (this.anchorView == null) {
            return;
        }
        try {
            ViewTreeObserver observer = this.anchorView.getViewTreeObserver();
            if (observer == null) {
                return;
            }
            if (listen) {
                observer.addOnGlobalLayoutListener(this);
            } else if (Build.VERSION.SDK_INT >= 16) {
                observer.removeOnGlobalLayoutListener(this);
            } else {
                observer.removeGlobalOnLayoutListener(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onGlobalLayout() {
        try {
            // Fills the reused rect with the part of the window not covered by system UI, which
            // shrinks from the bottom when the keyboard opens.
            this.anchorView.getWindowVisibleDisplayFrame(this.visibleFrame);
            int orientation = this.anchorView.getResources().getConfiguration().orientation;
            if (orientation != this.lastOrientation) {
                this.lastOrientation = orientation;
                this.maxVisibleBottom = this.visibleFrame.bottom;
            }
            if (this.visibleFrame.bottom > this.maxVisibleBottom) {
                this.maxVisibleBottom = this.visibleFrame.bottom;
            }
            // A shrink of more than a quarter of the tallest frame counts as an open keyboard
            int keyboardHeight = this.maxVisibleBottom - this.visibleFrame.bottom;
            // Example: baseline 1920 and bottom 1000 give 920, above 1920/4 = 480, so (920, 1000)
            // is reported once; bottom 1800 gives 120, which counts as closed.
            if (this.keyboardListener != null && this.maxVisibleBottom > 0 && keyboardHeight > this.maxVisibleBottom / 4) {
                if (keyboardHeight != this.lastKeyboardHeight) {
                    this.keyboardListener.onKeyboardChanged(keyboardHeight, this.visibleFrame.bottom);
                    this.lastKeyboardHeight = keyboardHeight;
                }
            } else if (this.keyboardListener != null && this.lastKeyboardHeight != 0) {
                this.keyboardListener.onKeyboardChanged(0, 0);
                this.lastKeyboardHeight = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnKeyboardListener {
        void onKeyboardChanged(int keyboardHeight, int visibleBottom);
    }
}
