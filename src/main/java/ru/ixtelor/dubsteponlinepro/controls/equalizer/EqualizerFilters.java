/*
 * Draws an interactive equalizer view: a shaded total response curve, a highlighted curve for the
 * selected band, and a numbered knob per band that can be dragged to change the band's frequency
 * and gain. onLayout sizes the drawing bounds, the frequency-to-pixel mapping and the per-band
 * sample arrays, then fills them through updateTotalCurve, which dispatchDraw later renders. Touch
 * input picks a knob with findKnobAt, turns drags into new gain/frequency values written to
 * EqualizationStore, recomputes the curves and notifies the OnFilterChangedListener. reloadFilters
 * swaps in a fresh band list and forces a new layout pass so the arrays match the new band count.
 */
package ru.ixtelor.dubsteponlinepro.controls.equalizer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.audio.equalization.EqualizationStore;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Band;
import unnamed.ScaleMapper;
import unnamed.Logger;

public class EqualizerFilters extends View implements ColorUtils.TintListener2 {

    private static final String TAG = "EqualizerFilters";
    /**
     * Curves are sampled once every 6 pixels, so a 600 px wide area yields 100 samples per curve.
     */
    private static final int BIN_WIDTH = 6;

    public static final int NO_SELECTION = -1;


    private Rect bounds = new Rect();
    private int padding;
    private float knobRadius;
    private float knobRingRadius;
    private int selectionRadius;
    private Path curvePath = new Path();

    /**
     * Index into filters of the knob being edited, or NO_SELECTION; it is cleared by reloadFilters
     * and setEnabled and survives recreation through the saved-state bundle.
     */
    private int selectedIndex = -1;
    private List<Band> filters;

    private TextPaint labelPaint;
    private Paint knobPaint;
    private Paint selectedPaint;
    private Paint curvePaint;

    private Drawable selectionDrawable;

    /**
     * One row per band, each as long as totalCurve; both are allocated in onLayout and must exist
     * before updateTotalCurve or drawing runs.
     */
    private float[][] bandCurves;
    private float[] totalCurve;

    /**
     * Maps canvas X positions to frequencies
     */
    private ScaleMapper pixelFreqMap = new ScaleMapper(1, 2, 1, 2);

    /**
     * Maps the 50 Hz - 18 kHz frequency range to canvas X positions
     */
    private ScaleMapper freqPixelMap = new ScaleMapper(1, 2, 1, 2);

    /**
     * Forces onLayout to rebuild bounds and arrays even when the size is unchanged, which
     * reloadFilters needs after the band count may have changed.
     */
    private boolean laidOut = false;

    // input
    private int touchDownX = 0;
    private int touchDownY = 0;
    private float strokeWidth;
    private int touchSlop;

    // what we are doing
    private int dragOffsetX = 0;
    /**
     * Offset from the finger to the knob centre, captured when a drag starts, so the knob keeps
     * its relative position under the finger instead of jumping to it.
     */
    private int dragOffsetY = 0;
    /**
     * Set once a move passes the touch slop; reset on up or cancel.
     */
    private boolean dragging = false;
    private OnFilterChangedListener filterListener;


    public EqualizerFilters(Context context) {
        super(context);
        init(context);
    }

    public EqualizerFilters(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EqualizerFilters(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EqualizerFilters(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Evaluates each band's response at the frequency of every sample column and sums the columns
     * into totalCurve; needs bandCurves to have at least filters.size() rows of totalCurve's
     * length, which onLayout guarantees.
     */
    private void updateTotalCurve() {
        // store local references to save time within loop
        float[] totalCurve = this.totalCurve;
        float[][] curves = bandCurves;
        List<Band> filters = this.filters;

        // clear total curve (will recompute sum)
        for (int i = 0; i < totalCurve.length; i++)
            totalCurve[i] = 0.f;

        // iterate over every filters (as index!)
        for (int idx = 0; idx < filters.size(); idx++) {
            // Row idx is overwritten in place, so the selected-curve drawing always shows the
            // values from the latest recomputation.
            float[] curve = curves[idx];

            int length = curve.length;
            Band band = filters.get(idx);

            // ...and pixel offset (within one curve)
            for (int j = 0; j < length; j++) {
                // current filter evaluated response
                curve[j] = band.responseAt(freqPixelMap.toValue(j * BIN_WIDTH, false, false));

                // add "channel" gain to total response
                totalCurve[j] += curve[j];
            }
        }
    }

    /**
     * When some filter is selected, we need to draw only it's curve
     */
    private void drawSelectedCurve(Canvas canvas, int idx, int w, int h) {
        // Called once per band index from dispatchDraw; only the call whose index matches the
        // selection draws anything.
        if (selectedIndex == NO_SELECTION)
            return;

        if (selectedIndex != idx)
            return;

        drawCurve(canvas, bandCurves[idx], w, h, selectedPaint);
    }

    /**
     * Draw one curve with given paint
     */
    private void drawCurve(Canvas canvas, float[] curve, int w, int h, Paint paint) {
        // Closes the curve into a filled shape whose bottom edge lies 10 px outside the bounds, so
        // with the caller's clip only the curve line itself shows as a stroked edge.
        int count = curve.length;
        int lastIndex = count - 1;

        Path p = curvePath;

        p.rewind();
        p.moveTo(w + 10, h + 10);
        p.lineTo(-10, h + 10);
        // Points are spaced BIN_WIDTH apart, but the last one is moved to x = w so the curve
        // reaches the right edge even when the width is not a multiple of 6; e.g. w = 605 gives
        // 100 samples, points at 0..588 and the last at 605.
        for (int i = 0, x = 0; i < count; i++, x = i * BIN_WIDTH) {
            p.lineTo((i != lastIndex) ? x : w, Band.gainToY(curve[i], h));
        }
        p.close();

        // Same path drawn twice: a faint fill, then a mostly opaque outline.
        paint.setAlpha(15);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(p, paint);

        paint.setAlpha(200);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(p, paint);
    }

    /**
     * Draw total response curve
     */
    private void drawTotalCurve(Canvas canvas, int w, int h) {
        drawCurve(canvas, totalCurve, w, h, curvePaint);
    }

    private void init(Context context) {
        Resources res = getResources();

        // Sizes below derive from the knob radius; a 20 px radius gives a 16 px ring, a 40 px
        // selection halo and a 4 px stroke.
        selectionDrawable = res.getDrawable(R.drawable.knob_selection);

        // drawing settings
        padding = res.getDimensionPixelSize(R.dimen.equalizer_padding);

        knobRadius = res.getDimensionPixelSize(R.dimen.equalizer_filter_radius);
        knobRingRadius = knobRadius * 0.8f;
        selectionRadius = (int)(knobRadius * 2F);

        strokeWidth = knobRadius * 0.2f;

        // input settings
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(knobRadius);


        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setStrokeWidth(strokeWidth);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStrokeWidth(1);

        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStrokeWidth(1);

        // The layout editor gets an empty list so it never reads the store.
        filters = isInEditMode() ? new ArrayList<Band>() : EqualizationStore.loadFilters();
    }

    /**
     * Returns the index of the band whose knob contains the point (view coordinates), or
     * NO_SELECTION.
     */
    private int findKnobAt(int x, int y) {
        List<Band> filters = this.filters;

        final Rect bounds = this.bounds;

        int localX = x - bounds.left;
        int localY = y - bounds.top;

        // Scans from the last band down, so when knobs overlap the one drawn on top (drawn last)
        // wins.
        for (int i = filters.size() - 1; i >= 0; i--) {
            Band band = filters.get(i);
            float gain = band.getGain();
            float freq = band.getFrequency();
            float knobY = Band.gainToY(gain, bounds.height());
            float knobX = freqPixelMap.toPixel(freq, false, false);

            // A hit is a Euclidean distance within knobRadius of the knob centre in bounds-local
            // coordinates.
            double r = Math.sqrt(Math.pow(knobY - localY, 2) + Math.pow(knobX - localX, 2));

            if (r <= knobRadius) {
                return i;
            }
        }

        return NO_SELECTION;
    }

    // ------------------------------------ Drawing ------------------------------------

    @Override
    public void dispatchDraw(Canvas canvas) {
        // how much pixels we can spare (of all view)
        final Rect bounds = this.bounds;

        canvas.save();
        // From here on drawing uses bounds-local coordinates, matching those used by the frequency
        // mapping and findKnobAt.
        canvas.translate(bounds.left, bounds.top);

        final int w = bounds.width();
        final int h = bounds.height();

        List<Band> filters = this.filters;

        // Render total graph
        {
            canvas.save();
            // Clipping hides the parts of the closed path placed outside the bounds.
            canvas.clipRect(0, 0, bounds.width(), bounds.height()); // clip all around bounds

            drawTotalCurve(canvas, w, h);

            canvas.restore();
        }

        final boolean enabled = isEnabled();
        // Render curve of the selected filter
        {
            if (enabled) {
                // The selected curve is shown only while the view is enabled; setEnabled also
                // clears the selection.
                for (int i = 0; i < filters.size(); i++) {
                    canvas.save();
                    canvas.clipRect(0, 0, bounds.width(), bounds.height()); // clip all around bounds

                    drawSelectedCurve(canvas, i, w, h);

                    canvas.restore();
                }
            }
        }

        // Render knob
        {
            final Paint p = knobPaint;
            final float knobRadius = this.knobRadius;
            final float knobRingRadius = this.knobRingRadius;

            for (int i = 0; i < filters.size(); i++) {
                Band band = filters.get(i);

                float cx = freqPixelMap.toPixel(band.getFrequency(), false, false);
                float cy = Band.gainToY(band.getGain(), h);

                // The halo is drawn before the knob so the knob sits on top of it.
                if (i == selectedIndex && enabled) {
                    int radius = selectionRadius;
                    selectionDrawable.setBounds((int)(cx - radius), (int)(cy - radius),
                            (int)(cx + radius), (int)(cy + radius));
                    selectionDrawable.draw(canvas);
                }

                // circle
                p.setStyle(Paint.Style.FILL);
                // Disabled knobs shrink to half size and skip the ring and number.
                canvas.drawCircle(cx, cy, (!enabled) ? knobRadius * 0.5f : knobRadius, p);

                if (enabled) {
                    // outlined circle
                    p.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cx, cy, knobRingRadius, p);

                    // label
                    String labelText = String.valueOf(i + 1);

                    // Centres the 1-based band number horizontally by its measured width and
                    // roughly vertically using text size minus descent.
                    canvas.drawText(labelText,
                            cx - labelPaint.measureText(labelText) / 2f,
                            cy + (labelPaint.getTextSize() - labelPaint.descent()) / 2f,
                            labelPaint);
                }
            }
        }

        canvas.restore();
    }

    // ------------------------------------ Input Events  ------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled view still consumes the gesture but leaves the selection and listener
                // untouched.
                if (!isEnabled())
                    return true;

                touchDownX = x;
                touchDownY = y;

                // The listener is told on every press, including NO_SELECTION when no knob is hit.
                selectedIndex = findKnobAt(x, y);
                Logger.log(TAG, "Selected knob: " + selectedIndex);
                if (filterListener != null) {
                    filterListener.onFilterSelected(selectedIndex);
                }
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                return true;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                // Before the finger passes the system touch slop, moves only test whether a drag
                // has begun.
                if (!dragging) {
                    int distance = (int)Math.sqrt(
                        Math.pow((touchDownX - x), 2) +
                                Math.pow((touchDownY - y), 2));

                    // On the move that starts the drag, the finger-to-knob offset is stored and
                    // the knob is not moved yet.
                    if (distance >= touchSlop) {
                        dragging = true;

                        if (selectedIndex == NO_SELECTION)
                            return true;

                        // compute offset between the touch point and the knob center
                        Band band = filters.get(selectedIndex);
                        float gain = band.getGain();
                        float freq = band.getFrequency();

                        final Rect bounds = this.bounds;

                        float knobY = Band.gainToY(gain, bounds.height());
                        float knobX = freqPixelMap.toPixel(freq, false, false);

                        // Example: knob at local (100, 50) and finger at local (110, 55) give an
                        // offset of (-10, -5); later at local (200, 80) the knob goes to (190,
                        // 75).
                        dragOffsetX = (int)(knobX - (x - bounds.left));
                        dragOffsetY = (int)(knobY - (y - bounds.top));
                    }
                    return true;
                }

                if (selectedIndex == NO_SELECTION)
                    return true;

                // Applies the stored offset, then converts to bounds-local coordinates.
                x += dragOffsetX;
                y += dragOffsetY;

                final Rect bounds = this.bounds;

                x -= bounds.left;
                y -= bounds.top;

                // Clamping keeps the knob inside the drawing area, so the stored gain and
                // frequency stay within what the mappings cover.
                if (x < 0)
                    x = 0;
                if (x > bounds.width())
                    x = bounds.width();

                if (y < 0)
                    y = 0;
                if (y > bounds.height())
                    y = bounds.height();

                // save them to the model
                EqualizationStore.updateFilter(selectedIndex,
                        Band.yToGain(y, bounds.height()),
                        freqPixelMap.toValue(x, false, false));

                // call listeners
                if (filterListener != null) {
                    // The listener hears about the change after the store update and before the
                    // curves are recomputed.
                    filterListener.onFilterChanged(selectedIndex);
                }

                // update curve
                updateTotalCurve();
                break;

            default:
                return true;
        }

        invalidate();

        return true;
    }

    // ------------------------------------ Exports ------------------------------------

    public void refreshCurves() {
        // For band changes made outside this view; postInvalidate allows calling it off the UI
        // thread.
        updateTotalCurve();
        postInvalidate();
    }

    public void reloadFilters() {
        // The new list can have a different length, so the selection is dropped and the curve
        // arrays are rebuilt by the forced layout below.
        this.filters = EqualizationStore.loadFilters();
        this.selectedIndex = NO_SELECTION;

        if (filterListener != null)
            filterListener.onFilterSelected(NO_SELECTION);

        this.laidOut = false;
        requestLayout();
        postInvalidate();
        Logger.log(TAG, "reloadFilters");
    }

    // ------------------------------------ Layouting ------------------------------------

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilds when the size changed or after reloadFilters cleared laidOut.
        if (changed || !laidOut) {
            int padding = this.padding;

            laidOut = true;

            // draw inside padding region, without changing single pixel
            bounds.set(padding + 1, padding + 1, right - left - padding - 1, bottom - top - padding - 1);

            // The frequency mapping spans 50 Hz to 18 kHz over the bounds width, so pixel 0 maps
            // to 50 Hz and pixel w to 18 kHz.
            float w = (float)bounds.width();
            pixelFreqMap.setRange(0F, w, 50, 18000);
            freqPixelMap.setRange(50, 18000, 0, w);

            bandCurves = new float[filters.size()][];
            // Integer division drops a partial last bin; a negative width from heavy padding is
            // treated as zero samples.
            totalCurve = new float[Math.max(0, bounds.width()) / BIN_WIDTH];

            // instantiate pixel-curves
            for (int i = 0; i < bandCurves.length; i++) {
                bandCurves[i] = new float[totalCurve.length];
            }

            updateTotalCurve();
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers regardless of the measure mode.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle produced by onSaveInstanceState, read back under the same keys.
        Bundle bundle = (Bundle)state;

        super.onRestoreInstanceState(bundle.getParcelable("_super_state"));

        this.selectedIndex = bundle.getInt("_selected_filter_idx", NO_SELECTION);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("_super_state", superState);
        bundle.putInt("_selected_filter_idx", selectedIndex);

        return bundle;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Any enable change clears the selection, and the listener hears NO_SELECTION only if
        // something was selected.
        if (this.selectedIndex != NO_SELECTION) {
            this.selectedIndex = NO_SELECTION;
            invalidate();

            if (filterListener != null) {
                filterListener.onFilterSelected(NO_SELECTION);
            }
        }
    }

    public void setOnFilterSelectedListener(OnFilterChangedListener listener) {
        this.filterListener = listener;
    }

    @Override
    public void setTint(int color) {
        float selectionShift;
        // Dark tints use fixed 0.0 values for every paint; light tints use separate values per
        // paint.
        if (ColorUtils.isDark(color)) {
            selectionShift = 0.0f;
            labelPaint.setColor(ColorUtils.tintColor(color, 0.0f, 0.9f));

            knobPaint.setColor(ColorUtils.tintColor(color, 0.0f, 0.8f));
            selectedPaint.setColor(ColorUtils.tintColor(color, 0.0f, 0.8f));

            curvePaint.setColor(ColorUtils.tintColor(color, 0.0f, 0.6f));
        } else {
            labelPaint.setColor(ColorUtils.tintColor(color, 0.4f, 0.9f));

            knobPaint.setColor(ColorUtils.tintColor(color, 0.3f, 0.8f));
            selectionShift = 0.5f;
            selectedPaint.setColor(ColorUtils.tintColor(color, 0.5f, 0.8f));
            curvePaint.setColor(ColorUtils.tintColor(color, 0.1f, 0.6f));
        }

        selectionDrawable.setColorFilter(
                ColorUtils.tintColor(color, selectionShift, 0.9f),
                ColorUtils.tintMode);

        // Alpha is applied after setColor because setColor replaces the paint's alpha with the
        // colour's.
        labelPaint.setAlpha(120);
        knobPaint.setAlpha(75);
    }


    /**
     * onFilterSelected fires on press, reload and disable (with NO_SELECTION when nothing is
     * picked); onFilterChanged fires on each drag step.
     */
    public interface OnFilterChangedListener {
        void onFilterSelected(int index);
        void onFilterChanged(int index);
    }
}
