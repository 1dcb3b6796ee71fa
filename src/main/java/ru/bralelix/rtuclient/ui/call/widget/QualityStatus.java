/*
 * Draws a quality meter of barCount bars that rise in height from left to right. Every bar is
 * outlined, and the first activeBars bars are filled. Colours and bar count come from XML in the
 * constructor, and the gap is scaled by screen density.
 */
package ru.bralelix.rtuclient.ui.call.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.alloincognito.phone.R;

public class QualityStatus extends View
{
    private final int outlineColor, fillColor;

    private Paint outlinePaint, fillPaint;

    private int barCount, activeBars, barGap;

    public QualityStatus(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.QualityStatus, 0, 0);

        try
        {
            this.outlineColor = typedArray.getColor(
                    0,
                    context.getResources().getColor(android.R.color.white));
            this.fillColor = typedArray.getColor(
                    2,
                    context.getResources().getColor(android.R.color.holo_blue_bright));
            // The bar count defaults to 4 when the attribute is absent.
            this.barCount = typedArray.getInteger(1, 4);
        }
        finally
        {
            typedArray.recycle();
        }

        initPaints(context);
    } //QualityStatus

    private void initPaints(Context context)
    {
        outlinePaint = new Paint();
        outlinePaint.setColor(outlineColor);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        // -1 fills no bar, because the fill test needs barIdx + 1, which is at least 1, to be at
        // most activeBars.
        activeBars = -1;

        // xdpi/160 converts dp to pixels horizontally, making the gap 1 dp rounded to whole
        // pixels.
        float scalingFactor = context.getResources().getDisplayMetrics().xdpi / 160.0f;

        barGap = Math.round(scalingFactor * 1.0f);
    } //initPaints

    // =======================================================================
    // android.view.View

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Integer division; example: width 100, 4 bars and gap 2 give (100 - 6) / 4 = 23.
        int barWidth = (getWidth() - (barCount - 1) * barGap) / barCount;
        for (int barIdx = 0; barIdx < barCount; ++barIdx)
        {
            int x = barIdx * barWidth + barIdx * barGap;
            // Bars are bottom-aligned and grow in steps of height/barCount. Example: height 40
            // with 4 bars gives heights 10, 20, 30, 40 at y 30, 20, 10, 0.
            int y = getHeight() - (barIdx + 1) * (getHeight() / barCount);
            int w = barWidth;
            int h = (barIdx + 1) * (getHeight() / barCount);
            // The fill is drawn before the outline so the outline stays visible.
            if (barIdx + 1 <= activeBars)
                canvas.drawRect(x, y, x + w, y + h, fillPaint);
            canvas.drawRect(x, y, x + w, y + h, outlinePaint);
        }
    } //onDraw

}
