/*
 * Custom view that fills a triangle spanning its measured size, pointing left when mode is 0 and
 * right for any other value. onMeasure picks a size from the measure spec, defaulting to 48 by 24,
 * and stores it for onDraw to build the path from. The colour comes from a named colour resource
 * at construction and can be replaced later. setColor and setMode only trigger a redraw, because
 * neither one changes the view's size.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obbedex.services.activity.ResourceIds;

public class TriangleView extends View {
    private int color;
    /**
     * Defaults to 0, so a new view points left until setMode is called.
     */
    private int mode;//画三角形的方向
    private Paint paint;
    private Path path;

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public TriangleView(Context context) {
        this(context,null);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context,attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        // The colour resource is looked up by name through ResourceIds.
        color = context.getResources().getColor(ResourceIds.getResourceId("color", "mumu_sdk_global_black_88"));
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    private void drawTriangle(Canvas canvas){
        path.reset();
        // Left-pointing: the tip sits at the middle of the left edge and the base runs along the
        // right edge. The right-pointing case mirrors this.
        if(mode==0){//向左
            path.moveTo(0,measuredHeight/2f);
            path.lineTo(measuredWidth,0);
            path.lineTo(measuredWidth,measuredHeight);
        }else{//向右
            path.moveTo(0,0);
            path.lineTo(measuredWidth,measuredHeight/2f);
            path.lineTo(0,measuredHeight);
        }
        path.close();
        canvas.drawPath(path,paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes are kept in fields because drawTriangle builds its path from them rather than
        // from getWidth or getHeight.
        measuredWidth = measureSize(widthMeasureSpec, 48);
        measuredHeight = measureSize(heightMeasureSpec, 24);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * @param size 未限定尺寸时使用的默认长度
     */
    private int measureSize(int measureSpec, int size) {
        // For example, wrap_content inside a 100-pixel parent gives AT_MOST 100, which yields the
        // default 48. match_parent gives EXACTLY 100, which yields 100.
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int measureSize;
        switch(mode){
            case MeasureSpec.UNSPECIFIED:
                measureSize = size;
                break;
            case MeasureSpec.AT_MOST:
                measureSize = Math.min(specSize, size);
                break;
            case MeasureSpec.EXACTLY:
                measureSize = specSize;
                break;
            default:
                measureSize = 0;
                break;
        }
        return measureSize;
    }


    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }
}
