/*
 * Mirror of MuMuBallTipsViewRight: overriding isArrowOnLeft makes the parent put the arrow after
 * the body and point it the other way.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tip bubble shown to the left of the floating ball, its arrow pointing right at the ball.
 */
public class MuMuBallTipsViewLeft extends MuMuBallTipsViewRight {
    public MuMuBallTipsViewLeft(Context context) {
        super(context);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isArrowOnLeft() {
        // The parent's initViews calls this from the parent constructor, so it runs before this
        // class's own fields would be set and must not read them.
        return false;
    }
}
