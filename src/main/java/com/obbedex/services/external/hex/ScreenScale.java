/*
 * Holds one process-wide scale factor that turns design-sized pixel values into screen pixels.
 * ensureInitialized or initFromContext reads the screen size and passes it to setDesignSize, which
 * derives the factor. toScaledPx, toPx and setScaledTextSize then multiply by that factor, which
 * is 1.0 until it is set. The state is static, so every caller shares it.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class ScreenScale {
    private static float scale = 1.0F;
    private static boolean initialized = false;

    public static float toScaledPx(int baseSize) {
        return (float)baseSize * scale;
    }

    // Landscape scales against a 1600x900 design size, portrait against 900x1600.
    public static void setDesignSize(int width, int height) {
        if (width > 0 && height > 0) {
            if (width > height) {
                // Example: a 1920x1080 screen gives min(1.2, 1.2) = 1.2, which becomes 1.68
                // outside emulator mode.
                scale = Math.min((float)width / 1600.0F, (float)height / 900.0F);
                if (scale <= 0.0F) {
                    scale = 1.0F;
                }

                if (!MuMuUtils.isEmulatorMode()) {
                    scale *= 1.4F;
                }
            } else {
                // Portrait example: 1080x1920 gives min(1.2, 1.2) * 1.2 = 1.44; the emulator check
                // does not apply here.
                scale = Math.min((float)width / 900.0F, (float)height / 1600.0F) * 1.2F;
                if (scale <= 0.0F) {
                    scale = 1.0F;
                }
            }
        } else {
            scale = 1.0F;
        }

        // The flag is set even when width or height was non-positive, so ensureInitialized will
        // not retry after a 0x0 reading. setDesignSize can still be called directly later.
        if (!initialized) {
            initialized = true;
        }

    }

    public static void initFromContext(Context context) {
        if (context != null) {
            try {
                int width = ViewUtils.getScreenWidth(context);
                int height = ViewUtils.getScreenHeight(context);
                setDesignSize(width, height);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    public static void setScaledTextSize(TextView textView, int baseSizePx) {
        if (textView != null) {
            // The scaled value is taken as raw pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toScaledPx(baseSizePx));
        }
    }

    public static int toPx(int designPx) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer, e.g.
        // 10 * 1.68 = 16.8 becomes 17.
        return (int)(toScaledPx(designPx) + 0.5F);
    }

    public static void ensureInitialized(Context context) {
        if (context != null && !initialized) {
            initFromContext(context);
        }
    }
}
