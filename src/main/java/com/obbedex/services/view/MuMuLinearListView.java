/*
 * Lays out every adapter item as a child of a vertical LinearLayout, so the list takes its full
 * height and recycles no views. setAdapter and notifyDataChanged both rebuild all children from
 * scratch.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Vertical list that does not scroll itself, for lists inside a scrolling page: it lays out one
 * child per adapter item and rebuilds them on notifyDataChanged.
 */
public class MuMuLinearListView extends LinearLayout {
    private ListAdapter adapter;

    public MuMuLinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MuMuLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public MuMuLinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        // Old children are always removed first, so a null adapter and an adapter with a count of
        // 0 both leave the view empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so every item view is built anew on each rebuild.
            addView(adapter.getView(i, null, this));
        }
    }
}
