/*
 * Draws the fixed frequency and gain grid that the filter curves sit in. onLayout insets the
 * bounds by padding plus line width, sets the frequency-to-pixel scale and marks, through
 * buildColumns, which pixel columns get a vertical line. dispatchDraw then draws a border, those
 * columns and evenly spaced horizontal lines, and setTint recolours the lines and redraws.
 */
package ru.ixtelor.dubsteponline.controls.equalizer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BandFilterDesigner;
import unnamed.Resources2;
import unnamed.TintUtils;

/**
 * Just draws grid above graph
 */
public class EqualizerGrid extends View implements TintUtils.TintListener {

    public static final String TAG = "EqualizerGrid";
    public static final int GRID_LINE_WIDTH = 1;
    public static final int MINOR_LINE_WIDTH = 1;
    public static final int MIN_FREQ = 50;
    public static final int MAX_FREQ = 18000;
    public static final int NEAR_MAX_FREQ = 17950;
    public static final double LOG_MIN_FREQ = Math.log10(MIN_FREQ);
    public static final double LOG_MAX_FREQ = Math.log10(MAX_FREQ);
    public static final double LOG_RANGE = LOG_MAX_FREQ - LOG_MIN_FREQ;


    /**
     * One flag per pixel column across the grid width, true where a vertical line is drawn.
     */
    public boolean[] gridColumns;
    public int padding;
    public Paint gridPaint;
    public Rect bounds = new Rect();
    /**
     * Border colour; every inner line uses minorColor.
     */
    public int majorColor = 0x55ffffff;
    public int minorColor = 0x20ffffff;
    public BandFilterDesigner freqScale = new BandFilterDesigner(1.0f, 2.0f, 1.0f, 2.0f);

    public EqualizerGrid(Context context) {
        super(context);
        init();
    }

    public EqualizerGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EqualizerGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EqualizerGrid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // marks a grid column for each round frequency, the step growing tenfold with every decade
    public final void buildColumns() {
        // From 50 Hz, power10 = 1, step = 10 and freq = 50. The loop marks 50–90; at 100 the step
        // becomes 100, at 1000 it becomes 1000 and at 10000 it becomes 10000. 20000 then ends the
        // loop, with 10000 as the last mark.
        int power10 = (int) Math.log10(MIN_FREQ);
        int step = power10 * 10;
        int freq = MIN_FREQ / step * step;
        if (freq < MIN_FREQ) {
            freq += step;
        }

        // Stopping below MAX_FREQ keeps pos below the top of the range, which setRange ties to the
        // grid width, one past the last array index.
        while (freq < MAX_FREQ) {
            int pos = (int) freqScale.map(freq, false, false);
            gridColumns[pos] = true;
            freq += step;
            int newpower = (int) Math.log10(freq);
            if (newpower != power10) {
                step *= 10;
                power10 = newpower;
            }
        }
    }
    public final void init() {
        Resources resources = getResources();
        this.padding = resources.getDimensionPixelSize(Resources2.Dimen.equalizer_padding);
        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setStyle(Paint.Style.STROKE);
    }
    @Override
    public void dispatchDraw(Canvas canvas) {
        Paint paint = this.gridPaint;
        paint.setColor(this.majorColor);
        paint.setStrokeWidth(GRID_LINE_WIDTH);
        int width = this.bounds.width();
        int height = this.bounds.height();
        canvas.save();
        Rect rect = this.bounds;
        // The border rectangle starts one line width outside the bounds and is two line widths
        // larger, so it surrounds the area where curves are drawn.
        canvas.translate(rect.left - GRID_LINE_WIDTH, rect.top - GRID_LINE_WIDTH);
        canvas.drawRect(0.0F, 0.0F, width + GRID_LINE_WIDTH + GRID_LINE_WIDTH, height + GRID_LINE_WIDTH + GRID_LINE_WIDTH, paint);
        // After this shift, drawing is in grid coordinates, the same as EqualizerFilters.
        canvas.translate(GRID_LINE_WIDTH, GRID_LINE_WIDTH);
        paint.setColor(this.minorColor);
        paint.setStrokeWidth(GRID_LINE_WIDTH);
        boolean[] columns = this.gridColumns;
        for (int n = 0; n < width; n++) {
            if (columns[n]) {
                canvas.drawLine(n, 0.0F, n, height, paint);
            }
        }
        // Fifteen lines split the height into sixteenths. The three quarter lines fall at the
        // heights of sixteenths 4, 8 and 12 and are drawn again over them, so the translucent
        // paint makes them look stronger.
        float sixteenth = this.bounds.height() / 16.0F;
        for (int i = 1; i < 16; i++) {
            float y = (int)(i * sixteenth);
            canvas.drawLine(0.0F, y, this.bounds.width(), y, paint);
        }

        float quarter = this.bounds.height() / 4.0F;
        for (int i = 1; i < 4; i++) {
            float y = (int)(i * quarter);
            canvas.drawLine(0.0F, y, this.bounds.width(), y, paint);
        }

        canvas.restore();
    }
    @Override
    @SuppressLint("DrawAllocation")
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilds only on a size change, so gridColumns stays null until the first layout.
        if (changed) {
            bounds.set(padding + GRID_LINE_WIDTH, padding + GRID_LINE_WIDTH, (right - left) - padding - GRID_LINE_WIDTH,
              (bottom - top) - padding - GRID_LINE_WIDTH);
            freqScale.setRange(MIN_FREQ, MAX_FREQ, 0.0F, this.bounds.width());
            // The array is empty when the width is zero or negative, and buildColumns is then
            // skipped.
            gridColumns = new boolean[Math.max(0, bounds.width())];
            if (gridColumns.length > 0) buildColumns();
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fills whatever size the parent offers.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }
    @Override
    public void setTint(int color)
    {
        if (TintUtils.isNeutral(color))
        {
            this.majorColor = TintUtils.withSaturationValue(color, 0.0F, 1.0F);
            this.minorColor = TintUtils.withSaturationValue(color, 0.0F, 1.0F);
        }
        else
        {
            this.majorColor = TintUtils.withSaturationValue(color, 0.35F, 1.0F);
            this.minorColor = TintUtils.withSaturationValue(color, 0.35F, 1.0F);
        }
        this.majorColor = TintUtils.withAlpha(this.majorColor, 180);
        // minorColor is taken from majorColor rather than from its own branch value, so the two
        // differ only in alpha: 180 for the border and 46 for the inner lines.
        this.minorColor = TintUtils.withAlpha(this.majorColor, 46);
        invalidate();
    }
}
