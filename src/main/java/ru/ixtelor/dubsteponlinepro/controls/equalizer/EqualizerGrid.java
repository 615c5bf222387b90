/*
 * Draws the background grid behind the equalizer: a one-pixel border around the padded area,
 * vertical lines at frequency steps, and 16 plus 4 evenly spaced horizontal lines. onLayout
 * computes the inner bounds with the same padding rule as the filter view, sets the 50 Hz to 18
 * kHz pixel mapping and precomputes which pixel columns get a vertical line; dispatchDraw then
 * just walks that table.
 */
package ru.ixtelor.dubsteponlinepro.controls.equalizer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.ScaleMapper;

public class EqualizerGrid extends View implements ColorUtils.TintListener2 {
    
    private static final String TAG = "EqualizerGrid";

    public static final int DEFAULT_STROKE = 1;
    public static final int DEFAULT_ALPHA = 1;


    public static final int MIN_FREQUENCY = 50;
    public static final int MAX_FREQUENCY = 18000;
    public static final int LABEL_MAX_FREQUENCY = 17950;

    public static final double LOG_MIN_FREQUENCY = Math.log10(MIN_FREQUENCY);
    public static final double LOG_MAX_FREQUENCY = Math.log10(MAX_FREQUENCY);
    public static final double LOG_FREQUENCY_RANGE = LOG_MAX_FREQUENCY - LOG_MIN_FREQUENCY;

    private Rect bounds = new Rect();

    private Paint gridPaint;
    private int lineColor = 0x55FFFFFF;
    private int subLineColor = 0x20FFFFFF;
    private int padding;

    /**
     * Maps frequencies to canvas X positions
     */
    private ScaleMapper frequencyScale = new ScaleMapper(1, 2, 1, 2);

    /**
     * One flag per pixel column of the bounds width, set by computeGridLines.
     */
    public boolean[] gridLines;


    public EqualizerGrid(Context context) {
        super(context);
        init();
    }

    public EqualizerGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EqualizerGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EqualizerGrid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Marks the pixel column for 50, 60 ... 90 Hz, then 100, 200 ... 900 Hz, then 1000, 2000 ...
     * 17000 Hz; the step becomes ten times larger whenever the value enters a new power of ten.
     */
    private void computeGridLines() {
        int currentPower = (int)Math.log10(MIN_FREQUENCY);
        int step = (int)(currentPower * 10.0);

        int writer = MIN_FREQUENCY / step * step;
        if (writer < MIN_FREQUENCY)
            writer += step;

        // mark a line at every step; the step grows tenfold with each decade
        for (; writer < MAX_FREQUENCY;) {
            int canvasPixel = (int)frequencyScale.toPixel(writer, false, false);
            // The loop stops below MAX_FREQUENCY, so it never reaches 18 kHz, which maps to pixel
            // w, one past the last index.
            gridLines[canvasPixel] = true;

            writer += step;

            int newPower = (int) Math.log10(writer);
            if (newPower != currentPower) {
                step *= 10;
                currentPower = newPower;
            }
        }
    }

    private void init() {
        // fonts / env
        padding = getResources().getDimensionPixelSize(R.dimen.equalizer_padding);

        // paint
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    // ---------------------------------------- drawing ----------------------------------------


    @Override
    public void dispatchDraw(Canvas canvas) {
        Paint paint = gridPaint;
        paint.setColor(lineColor);
        paint.setStrokeWidth(DEFAULT_STROKE);

        final int w = bounds.width();
        final int h = bounds.height();

        canvas.save();
        // Offset by one pixel so the border lies just outside the bounds, in the pixel that
        // onLayout left free on each side.
        canvas.translate(bounds.left - 1, bounds.top - 1);

        // border
        canvas.drawRect(0, 0, w + 2, h + 2, paint);

        // Back to bounds-local coordinates for the grid lines.
        canvas.translate(1, 1);
        // grid
        {
            // frequency sublines
            paint.setColor(subLineColor);
            paint.setStrokeWidth(DEFAULT_STROKE);

            boolean[] grid = gridLines;
            // Only columns flagged in gridLines get a vertical line.
            for (int x = 0; x < w; x++) {
                if (grid[x])
                    canvas.drawLine(x, 0, x, h, paint);
            }

            // horizontal sublines
            float step = bounds.height() / 16F;
            // Lines at every 1/16 of the height; the following loop redraws the quarter lines with
            // the same paint.
            for (int i = 1; i < 16; i++) {
                int y = (int)(i * step);
                canvas.drawLine(0, y, bounds.width(), y, paint);
            }

            // horizontal main lines
            step = bounds.height() / 4F;
            for (int i = 1; i < 4; i++) {
                int y = (int)(i * step);
                canvas.drawLine(0, y, bounds.width(), y, paint);
            }
        }

        canvas.restore();
    }

    // ---------------------------------------- layout and measure ----------------------------------------

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilds only on a size change, unlike the filter view, since the grid does not depend
        // on the band list.
        if (changed) {
            int padding = this.padding;

            // draw inside padding region, without changing single pixel
            bounds.set(padding + 1, padding + 1, right - left - padding - 1, bottom - top - padding - 1);

            frequencyScale.setRange(MIN_FREQUENCY, MAX_FREQUENCY, 0, bounds.width());

            // computeGridLines is skipped for a zero width because it would write to an empty
            // array.
            gridLines = new boolean[Math.max(0, bounds.width())];
            if (gridLines.length > 0)
                computeGridLines();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
    }


    @Override
    public void setTint(int tintColor) {
        float saturation = ColorUtils.isDark(tintColor) ? 0.0f : 0.35f;

        lineColor = ColorUtils.tintColor(tintColor, saturation, 1f);
        subLineColor = ColorUtils.tintColor(tintColor, saturation, 1f);

        lineColor = ColorUtils.shiftColor(lineColor, 180);
        // The sub-line colour is derived from the already shifted line colour.
        subLineColor = ColorUtils.shiftColor(lineColor, 46);

        invalidate();
    }
}
