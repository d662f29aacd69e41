/*
 * Makes ListView's protected computeVerticalScroll values public so another view can draw a scroll
 * bar for the list. All three getters delegate directly, so their values share one unit: a range
 * of 1000 with an extent of 250 means a quarter of the content is visible.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that exposes its scroll range, offset and extent, so MuMuVerticalScrollBar can size and
 * place its thumb.
 */
public class MuMuListView extends ListView {
    public MuMuListView(Context context) {
        super(context);
    }

    public MuMuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }
}
