/*
 * Draws a dialpad key. The view shows a centred primary label, an optional sub line and bottom
 * line under it, and an optional icon in the sub line's slot. The constructor reads XML attributes
 * once to set texts, sizes, colours and the icon, and measures text widths for the debug outlines.
 * onMeasure derives the height from font metrics, and onDraw stacks the lines down from the top
 * padding. setVoiceMailIconVisibility switches the icon on or off at runtime.
 */
package ru.bralelix.rtuclient.ui.call.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import ru.alloincognito.phone.R;



/**
 * Our implementation of the button found in the dialpad.
 */
public class DialpadButton extends View {

    private String primaryText;
    /**
     * Stays null without attributes and for the 0, 1, * and # keys; the same holds for bottomText.
     */
    private String subText = null;
    private String bottomText = null;

    private boolean showIcon;

    /**
     * Vertical gap in pixels between the primary label and the sub line. The default is 10; only
     * keys with sub text read it from XML.
     */
    private float textOffset;

    private Paint primaryPaint;
    /**
     * Created only for keys other than 0, 1, * and #. Code that uses it first checks that subText
     * or bottomText is non-null, and those are set only where it exists.
     */
    private Paint subPaint = null;
    private Drawable icon = null;

    /**
     * These widths are used only to size the debug rectangles.
     */
    private float primaryTextWidth;
    private float subTextWidth;
    private float bottomTextWidth;

    /** Kept around to avoid allocation while drawing text */
    RectF textRect = new RectF();
    /**
     * Non-null only when the debug attribute is true, which turns on outline drawing.
     */
    private Paint debugPaint = null;

    public DialpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * ascent is negative, so descent minus ascent gives the line height. Example: no padding,
     * primary ascent -14 and descent 4 give 18; a sub line with ascent -11 and offset 10 adds 21
     * (39); a bottom line adds 11 more (50). The result is truncated to int.
     */
    private int measureHeight() {
        int unscaledHeight = (int) (getPaddingTop() + getPaddingBottom() +
                (primaryPaint.descent() - primaryPaint.ascent()));
        if (subText != null && !TextUtils.isEmpty(subText)) {
            unscaledHeight += textOffset - subPaint.ascent();
        }
        if (bottomText != null && !TextUtils.isEmpty(bottomText)) {
            unscaledHeight += -subPaint.ascent();
        }
        return unscaledHeight;
    }

    private int measureMinWidth() {
        return getSuggestedMinimumWidth();
    }

    /**
     * Paints are set up with defaults before the attributes, so they exist even when attrs is
     * null. The styleable entries are read by fixed index.
     */
    private void initAttributes(AttributeSet attrs) {
        Context context = getContext();

        primaryPaint = new Paint();
        primaryPaint.setColor(getContext().getResources().getColor(R.color.general_text_color));
        primaryPaint.setTextSize(15);
        primaryPaint.setStyle(Paint.Style.FILL);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setTextAlign(Paint.Align.CENTER);

        textOffset = 10;

        boolean debug = false;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.DialpadButton);

            primaryText = typedArray.getString(1);

            float buttonTextSize = typedArray.getDimension(2, 15);
            primaryPaint.setTextSize(buttonTextSize);

            // The 0, 1, * and # keys get no sub paint, so their sub and bottom texts stay null
            // even if XML sets them.
            if (!primaryText.equals("0") && !primaryText.equals("1") && !primaryText.equals("*")
                    && !primaryText.equals("#")) {
                subPaint = new Paint();
                subPaint.setColor(Color.BLACK);

                subPaint.setTextSize(15);
                subPaint.setStyle(Paint.Style.FILL);
                subPaint.setAntiAlias(true);
                subPaint.setTextAlign(Paint.Align.CENTER);

                subText = typedArray.getString(3);
                bottomText = typedArray.getString(4);
                float subSize = typedArray.getDimension(7, 15);
                subPaint.setTextSize(subSize);
                textOffset = typedArray.getDimension(6, 10);
                int color = typedArray.getColor(5, Color.BLACK);
                subPaint.setColor(color);

            }

            // The XML colour, black by default, replaces the resource colour set above.
            int color = typedArray.getColor(8, Color.BLACK);
            primaryPaint.setColor(color);

            icon = typedArray.getDrawable(9);
            if (icon != null){
                // Scales the icon to the target height and keeps its aspect ratio. Example: a
                // 48x24 icon with target 12 gives scale 0.5 and bounds 24x12.
                float targetHeight = typedArray.getDimension(10, 15);
                float scale = targetHeight / icon.getIntrinsicHeight();
                icon.setBounds(0, 0, (int)(icon.getIntrinsicWidth() * scale), (int) (icon.getIntrinsicHeight() * scale));
            }
            debug = typedArray.getBoolean(0, false);

            typedArray.recycle();
        }

        // An icon is shown by default whenever one was given.
        showIcon = !(icon == null);

        if (debug) {
            debugPaint = new Paint();
            debugPaint.setColor(Color.GREEN);
            debugPaint.setStyle(Paint.Style.STROKE);
        }

        measurePrimaryText();
        measureSubText();
        measureBottomText();
    }

    private void measurePrimaryText() {
        if (primaryText != null) {
            primaryTextWidth = primaryPaint.measureText(primaryText);
        } else {
            primaryTextWidth = 0;
        }
    }

    private void measureSubText() {
        if (subText != null) {
            subTextWidth = subPaint.measureText(subText);
        } else {
            subTextWidth = 0;
        }
    }

    private void measureBottomText() {
        if (bottomText != null) {
            bottomTextWidth = subPaint.measureText(bottomText);
        } else {
            bottomTextWidth = 0;
        }
    }

    /**
     * EXACTLY takes the parent's size. AT_MOST takes the smaller of the limit and the content
     * size. UNSPECIFIED takes the content size.
     */
    private int resolveMeasuredSize(int measureSpec, int minSize) {
        int size = MeasureSpec.getSize(measureSpec);

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, minSize);
            default:  // MeasureSpec.UNSPECIFIED
                return minSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (debugPaint != null) {
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, debugPaint);
        }

        // Horizontal centre of the content area. Example: width 100 with left padding 10 and right
        // padding 0 gives 55.
        float x = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2.0f;
        float primaryTextTop = 0;
        // Computed even without sub text because the icon is placed at this same top.
        float subTextTop = getPaddingTop() - primaryPaint.ascent() + textOffset;

        if (primaryText != null) {
            // A baseline at the top padding minus the ascent puts the top of the glyphs on the
            // padding edge.
            primaryTextTop = getPaddingTop() - primaryPaint.ascent();
            canvas.drawText(primaryText, x, primaryTextTop, primaryPaint);

            if (debugPaint != null) {
                textRect.left = x - primaryTextWidth / 2;
                textRect.right = x + primaryTextWidth / 2;
                textRect.top = getPaddingTop();
                textRect.bottom = primaryTextTop;
                canvas.drawRect(textRect, debugPaint);
            }
        }

        if (subText != null) {
            float subTextBottom = subTextTop - subPaint.ascent();
            canvas.drawText(subText, x, subTextBottom, subPaint);
            // primaryTextTop is reused as the last baseline drawn, so the bottom line goes under
            // the sub line when there is one. Otherwise it goes under the primary label, or under
            // 0 when there is no label.
            primaryTextTop = subTextBottom;

            if (debugPaint != null) {
                textRect.left = x - subTextWidth / 2;
                textRect.right = x + subTextWidth / 2;
                textRect.top = subTextTop;
                textRect.bottom = subTextBottom;
                canvas.drawRect(textRect, debugPaint);
            }
        }
        if (bottomText != null) {
            // Adds one sub-font line height (bottom minus top) to the previous baseline.
            float bottomTextY = primaryTextTop - subPaint.getFontMetrics().top + subPaint.getFontMetrics().bottom;
            canvas.drawText(bottomText, x, bottomTextY, subPaint);
            if (debugPaint != null) {
                textRect.left = x - subTextWidth / 2;
                textRect.right = x + bottomTextWidth / 2;
                textRect.top = subTextTop - subPaint.ascent();
                textRect.top += (float) subPaint.descent();
                textRect.bottom = bottomTextY;
                canvas.drawRect(textRect, debugPaint);
            }
        }

        // isInEditMode lets the layout editor preview an icon even when it is hidden; an icon is
        // still required.
        if ((showIcon || isInEditMode()) && (icon != null)) {
            canvas.save();

            // Centres the icon horizontally and aligns its top with the sub line's top.
            canvas.translate(x - (icon.getBounds().width() / (float) 2), subTextTop);
            icon.draw(canvas);

            if (debugPaint != null) {
                canvas.drawRect(icon.getBounds(), debugPaint);
            }

            canvas.restore();
        }

        if (debugPaint != null) {
            canvas.drawLine(x, 0, x + 1, getHeight(), debugPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveMeasuredSize(widthMeasureSpec, measureMinWidth()),
                resolveMeasuredSize(heightMeasureSpec, measureHeight()));
    }

    /**
     * Has a visible effect only when an icon was given in XML.
     */
    public void setVoiceMailIconVisibility(boolean visibility) {
        showIcon = visibility;
        invalidate();
    }

}
