/*
 * Extends the shared agreement row. After inflation it sets the protocol text size through
 * ScreenScale with a base of 14, and it sends every tap on a protocol link to H5LaunchDelegate
 * with that link's URL and this view's context.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchDelegate;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ScreenScale;
import com.obbedex.services.view.ProtocolCheckBoxView;

/**
 * Agreement row of the newer login pages: text scaled to the screen, and the protocol link opens
 * the protocol page itself.
 */
public class ProtocolCheckBoxView2 extends ProtocolCheckBoxView {
    public ProtocolCheckBoxView2(Context context) {
        super(context);
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView content = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_protocol_content"));
        // This is skipped if the layout has no view with that id. The click listener below is
        // still set.
        if (content != null) {
            ScreenScale.setScaledTextSize(content, 14);
        }
        // The listener is set after super.onFinishInflate, so it replaces any listener the parent
        // set during its own inflation.
        setProtocolContentClickListener(new ProtocolContentClickListener() {
            @Override
            public void onContentClick(String url) {
                H5LaunchDelegate.launchUrl(getContext(), url);
            }
        });
    }
}
