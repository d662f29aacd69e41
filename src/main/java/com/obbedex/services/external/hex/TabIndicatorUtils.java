/*
 * Static helpers that change a tab button's selected state and its typeface together, so the two
 * always match.
 */
package com.obbedex.services.external.hex;

import android.graphics.Typeface;
import android.widget.RadioButton;

/**
 * Marks the current tab of a tab row: selected tabs are bold and in the selected state (their
 * drawable shows the indicator), the others plain.
 */
public class TabIndicatorUtils {

    public static void select(RadioButton tab) {
        tab.setSelected(true);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Callers unselect the other tabs themselves; nothing here tracks which tab is current.
     */
    public static void unselect(RadioButton tab) {
        tab.setSelected(false);
        tab.setTypeface(Typeface.DEFAULT);
    }
}
