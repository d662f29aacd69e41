/*
 * Base of the retention offer views. It builds a small name TextView and a larger value TextView
 * in code and starts hidden. Each subclass supplies the type it matches and how an envelope fills
 * the two lines. showOffer ties these together: only on a type match does it call bind and make
 * the view visible. Subclasses fill in text through setLines, format and yuan.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.PayRetentionEnvelope;

import java.math.BigDecimal;

/**
 * One offer on the pay retention page: a name line and a value line, shown only for the
 * retention type it stands for.
 */
abstract class RetentionLayout extends LinearLayout {
    private final TextView nameView;
    private final TextView valueView;

    RetentionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(nameView);
        valueView = new TextView(context);
        valueView.setTextColor(0xFFFF7A00);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        addView(valueView);
        // Hidden from the start, so an offer view shows nothing until showOffer matches its type.
        setVisibility(View.GONE);
    }

    /**
     * The retention type this layout shows.
     */
    abstract int getRetentionType();

    /**
     * Fills the two lines from an envelope of this layout's type.
     */
    abstract void bind(PayRetentionEnvelope data);

    /**
     * Shows the offer when data is of this layout's type, hides it otherwise (null included).
     */
    public void showOffer(PayRetentionEnvelope data) {
        if (data == null || data.retentionType != getRetentionType()) {
            setVisibility(View.GONE);
            return;
        }
        // bind runs before the view becomes visible, so it appears with its new text already set.
        bind(data);
        setVisibility(View.VISIBLE);
    }

    void setLines(String name, String value) {
        nameView.setText(name);
        valueView.setText(value);
    }

    /**
     * A string resource with one %s argument; the bare argument when the string is not found.
     */
    String format(String stringName, String arg) {
        int resId = ResourceIds.getResourceId("string", stringName);
        // String.format uses the default locale; e.g. a resource "%s yuan" with arg "5" gives "5
        // yuan".
        return resId != 0 ? String.format(getContext().getString(resId), arg) : arg;
    }

    static String yuan(int cents) {
        // valueOf(cents, 2) moves the decimal point two places left, and stripTrailingZeros with
        // toPlainString drops the zeros without scientific notation: 2990 gives "29.9", 500 gives
        // "5", and 1000 gives "10" rather than "1E+1".
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }
}
