/*
 * A layout that flips its inner checkbox when any part of it is clicked and exposes the checkbox
 * state, which FloatingGuideDialog reads on dismiss.
 */
package com.obbedex.services.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obbedex.services.activity.ResourceIds;

public class FloatingGuideCheckBoxView extends RelativeLayout {

    private CheckBox checkBox;

    public FloatingGuideCheckBoxView(Context context) {
        super(context);
    }

    public FloatingGuideCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGuideCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        // Returns false until inflation has found the checkbox, or when the layout has no such
        // child.
        return checkBox == null ? false : checkBox.isChecked();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The checkbox is looked up only after inflation finishes. A view built in code without
        // that child never finds one, and clicks then do nothing.
        checkBox = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_check_box"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
    }
}
