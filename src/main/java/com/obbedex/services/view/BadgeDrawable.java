/*
 * Draws a notification badge as a Drawable: a rounded background with a centred count, or a small
 * dot when dot mode is on and the count is zero. setHeight and setPadding only mark the geometry
 * dirty. measure() then rebuilds the rect, text size and font metrics lazily, on the next setCount
 * or draw. setCount passes the number through fitText, which may shrink the text size or fall back
 * to an ellipsis, and then requests a redraw. draw reads the rect, paint, text and fontMetrics
 * that measure and fitText leave behind.
 */
package com.obbedex.services.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 用于显示角标（支持文字和点两种模式，默认文字模式）
 */
public class BadgeDrawable extends Drawable {
    /**
     * Starts at -1, so with no setMaxCount call every non-negative count counts as at or over the
     * limit in fitText.
     */
    private int maxCount;
    private int width, height;
    private int textColor;
    private int backgroundColor;
    private int horizontalPadding, verticalPadding;

    /**
     * Set by the size setters and cleared once measure() runs, so several setter calls cost a
     * single re-measure.
     */
    private boolean dirty;
    private boolean dotMode;
    private float textSize;
    private String text;
    private int count;

    private RectF rect;
    private RectF dotRect;
    private Paint paint;
    private Paint.FontMetrics fontMetrics;

    public BadgeDrawable() {
        maxCount = -1;
        textColor = 0xffffffff;
        backgroundColor = 0xffff0000;
        horizontalPadding = verticalPadding = 0;

        dirty = false;
        dotMode = false;
        rect = new RectF();
        dotRect = new RectF();

        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Returns text that fits maxTextWidth using the current paint size. As a side effect it may
     * lower textSize and fontMetrics, which draw later uses.
     */
    private String fitText(String text, int maxTextWidth) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else if (paint.measureText(text) < maxTextWidth) {///文字宽度小于上限（badge的宽减去两边的间距）就直接使用
            return text;
        }
        else if (count >= maxCount) {///count不小于最大数字数就显示"…"
            return "…";
        }
        else {///按0.2的幅度缩小字号 使不超过maxTextWidth
            float s = textSize;
            // Tries sizes in 0.2 steps, for example 18, then 17.8, then 17.6, and keeps the first
            // one whose width is under the limit. The smaller size stays in textSize until
            // measure() resets it.
            while (s > 0.2f) {
                s -= 0.2f;
                this.paint.setTextSize(s);
                if (paint.measureText(text) < maxTextWidth) {
                    textSize = s;
                    fontMetrics = paint.getFontMetrics();
                    return text;
                }
            }
            // When no size fits, the paint goes back to the size before shrinking, so the ellipsis
            // is drawn at normal size.
            paint.setTextSize(textSize);
            return "…";
        }

        return text;
    }

    private void measure() {
        rect.set(0, 0, width, height);///这里设置初始化的范围
        // For example, a height of 20 with zero vertical padding gives a text size of 18.
        textSize = height - verticalPadding * 2 - 2;///徽章的高减去两份垂直间距和2个像素
        paint.setTextSize(textSize);///设置字体大小
        fontMetrics = paint.getFontMetrics();
    }

    /**
     * 设置角标数字
     * <pre>
     *     BadgeDrawable drawable;
     *     //...
     *     drawable.setCount(8);
     * </pre>
     */
    public void setCount(int count) {
        // Re-measures when the geometry is dirty or the count crosses between one and two digits.
        // This restores the full text size after an earlier shrink; for example, going from 9 to
        // 10 triggers it.
        if (dirty ||
                (count > 9 && this.count < 10) ||
                (count < 10 && this.count > 9)) {
            measure();
            dirty = false;
        }

        this.count = count;///当前item的角标数

        // The text may use the badge width minus both side paddings; a width of 20 with a padding
        // of 2 allows 16.
        text = fitText(Integer.toString(count), width - horizontalPadding * 2);///int转字符串

        invalidateSelf();
    }

    /**
     * 设置点模式
     * <pre>
     *     private BadgeDrawable badge;
     *     // ..
     *     badge.setDot(boolean);
     * </pre>
     */
    public void setDot(boolean dot) {
        if (dot != dotMode)
            dotMode = dot;
    }

    /**
     * 设置 Badge 高度
     */
    public void setHeight(int height) {
        if (height != this.height) {
            this.height = height;
            // The badge is kept square. The new size only takes effect at the next measure(),
            // which runs from setCount or draw.
            this.width = this.height;///宽等于高

            dirty = true;
        }
    }

    /**
     * 设置 Badge 两边 Padding
     */
    public void setPadding(int padding) {
        if (padding != horizontalPadding) {
            horizontalPadding = padding;
            dirty = true;
        }
    }

    /**
     * 设置 Badge 最大数字数，超过显示 ...
     */
    public void setMaxCount(int count) {
        maxCount = count;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Because && binds tighter than ||, this returns when the badge is not in dot mode and the
        // count is zero, or when setCount has never produced any text.
        if (!dotMode && count == 0 || text == null)///非点模式且count==0直接不draw了
            return;

        if (dirty) {
            measure();
            dirty = false;
        }

        paint.setColor(backgroundColor);///背景颜色默认红色

        if (dotMode && count == 0) {
            // cx and cy are the sums of the edges, twice the centre. For bounds from 0 to 20 the
            // dot spans 5 to 15, half the badge.
            float cx = (rect.left + rect.right);
            float cy = (rect.top + rect.bottom);
            dotRect.set(cx * 0.25f, 0.25f * cy, cx * 0.75f, cy * 0.75f);///画了一个dot图的背景
            canvas.drawRoundRect(dotRect, width / 2.0f, height / 2.0f, paint);

            return;
        }

        canvas.drawRoundRect(rect, width, height, paint);///画一个红色圆角背景

        paint.setColor(textColor);///将角标数的画笔设置成白色

        float y = rect.centerY();
        if (fontMetrics != null)
            y -= (fontMetrics.ascent + fontMetrics.descent - 1.0f) / 2.0f;///文字垂直居中
        canvas.drawText(text, rect.centerX() - 0.5f, y, paint);///画出count数量作为文字颜色：白色，这里稍微微调xy位置
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}

    @Override
    public int getOpacity() { return PixelFormat.OPAQUE; }

    @Override
    public int getIntrinsicHeight() { return height; }

    @Override
    public int getIntrinsicWidth() { return width; }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        // Draw area follows the host's bounds, but measure() resets rect to (0, 0, width, height),
        // so these bounds last only until the next re-measure.
        rect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);///rect的 left top right bottom 为bound
    }
}
