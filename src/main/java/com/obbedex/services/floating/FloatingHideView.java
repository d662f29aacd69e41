/*
 * A bottom panel holding a hide icon, along with helpers for its window layout and the icon's
 * geometry. The constructor inflates the layout and sizes the icon and the title margin according
 * to ProcessChecker.isSpecialBuild. createLayoutParams builds a non-focusable panel window one
 * third of the given height. setIconHovered swaps the icon between its normal and hovered
 * drawables. The center and radius getters give the icon's position in its parent's coordinates.
 */
package com.obbedex.services.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ProcessChecker;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.WindowCompatUtils;

public class FloatingHideView extends RelativeLayout {

    private ImageView icon;
    /**
     * Tracks the drawable id last chosen so setIconHovered can skip redundant setImageResource
     * calls. It starts as the normal icon.
     */
    private int iconResId = ResourceIds.getResourceId("drawable", "mumu_sdk_icon_floating_hide");

    public FloatingHideView(Context context) {
        this(context, null);
    }

    public FloatingHideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingHideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An inflation or lookup failure is logged and leaves icon null. The getters then return
        // -1 or 0, and setIconHovered only updates iconResId.
        try {
            LayoutInflater.from(context).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_floating_hide"), this, true);
            icon = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_hide_icon"));
            applyDimens();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static WindowManager.LayoutParams createLayoutParams(Activity activity, int totalHeight) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Not focusable, so key input keeps going to the activity window underneath.
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        WindowCompatUtils.applyDisplayCutoutMode(activity, lp);
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window takes a third of totalHeight, rounded down: 1080 gives 360 and 1000 gives
        // 333. Only a totalHeight of exactly 0 falls back to the dimension resource, so 1 or 2
        // also yield a height of 0.
        int actualHeight = totalHeight / 3;
        if (totalHeight == 0 && activity != null) {
            Resources resources = activity.getResources();
            if (resources != null) {
                actualHeight = resources.getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_floating_hide_dialog_height"));
            }
        }
        lp.height = actualHeight;
        return lp;
    }

    private void applyDimens() {
        // When isSpecialBuild is true, the icon uses the simulator button size and the title
        // margin uses mumu_sdk_dp_21 instead of mumu_sdk_dp_15.
        boolean isSimulator = ProcessChecker.isSpecialBuild();
        if (icon != null) {
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            if (lp != null) {
                // Width and height get the same size so the icon stays square, which
                // getHideIconRadius relies on when it halves only the width.
                lp.width = lp.height = getResources().getDimensionPixelSize(isSimulator ? ResourceIds.getResourceId("dimen", "mumu_sdk_float_bt_size_simulator") : ResourceIds.getResourceId("dimen" ,"mumu_sdk_float_bt_size"));
                icon.setLayoutParams(lp);
            }
        }
        TextView title = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_hide_title"));
        if (title != null) {
            MarginLayoutParams lp = (MarginLayoutParams) title.getLayoutParams();
            if (lp != null) {
                lp.topMargin = getResources().getDimensionPixelSize(isSimulator ? ResourceIds.getResourceId("dimen", "mumu_sdk_dp_21") : ResourceIds.getResourceId("dimen", "mumu_sdk_dp_15"));
                title.setLayoutParams(lp);
            }
        }
    }

    public void setIconHovered(boolean hovered) {
        // Returns early when the requested state is already set, so repeated calls do not reload
        // the drawable.
        if ((hovered && iconResId == ResourceIds.getResourceId("drawable", "mumu_sdk_icon_floating_hide_hovered"))
                || (!hovered && iconResId == ResourceIds.getResourceId("drawable", "mumu_sdk_icon_floating_hide"))) {
            return;
        }
        if (hovered) {
            iconResId = ResourceIds.getResourceId("drawable", "mumu_sdk_icon_floating_hide_hovered");
        } else {
            iconResId = ResourceIds.getResourceId("drawable", "mumu_sdk_icon_floating_hide");
        }
        if (icon != null) {
            try {
                icon.setImageResource(iconResId);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    public float getHideIconCenterX() {
        float centerX = -1f;
        if (icon != null) {
            // Adds the left padding to the icon's x, then half its width. For example, x 100,
            // padding 10 and width 80 give 180. The result is -1 when there is no icon.
            centerX = icon.getX() + icon.getPaddingLeft() + (icon.getWidth() * 0.5f);
        }
        return centerX;
    }

    public float getHideIconCenterY() {
        float centerY = -1f;
        if (icon != null) {
            centerY = icon.getY() + icon.getPaddingTop() + (icon.getHeight() * 0.5f);
        }
        return centerY;
    }

    public int getHideIconRadius() {
        int radius = 0;
        if (icon != null) {
            // Half the width, rounded down, so 81 gives 40. It is 0 when there is no icon or
            // before layout.
            radius = icon.getWidth() / 2;
        }
        return radius;
    }


}
