/*
 * Draws the equalizer's filter responses and draggable knobs inside the same padded area that
 * EqualizerGrid uses, and turns touch drags into new gain and frequency values. onLayout computes
 * the inset bounds, sets the frequency-to-pixel scale and allocates one sampled curve per filter
 * plus a summed curve, and recalculateCurves fills them. dispatchDraw reads those arrays, so
 * layout must run before drawing or recalculating. Touch handling selects a knob on down and
 * starts a drag only after the pointer passes the touch slop. Each drag step is written to
 * FilterRepository and the curves are recalculated; the repository is saved on release, and
 * selection changes and edits are reported through OnFilterChangedListener.
 */
package ru.ixtelor.dubsteponline.controls.equalizer;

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
import java.util.Arrays;
import java.util.List;

import unnamed.BandFilterDesigner;
import unnamed.EqualizerKnob;
import unnamed.FilterRepository;
import unnamed.Log;
import unnamed.Resources2;
import unnamed.TintUtils;

/**
 * Draws resonance filters over equalizer grid
 */
public class EqualizerFilters extends View implements TintUtils.TintListener {

  public static final String TAG = "EqualizerFilters";
  /**
   * Value of selectedIndex when no knob is chosen; findKnobAt returns it on a miss, and listeners
   * receive it on deselection.
   */
  public static final int NO_SELECTION = -1;

  public int padding;
  public TextPaint textPaint;
  public Paint knobPaint;
  public Paint selectedCurvePaint;
  public Paint totalCurvePaint;
  public float knobRadius;
  public float knobInnerRadius;
  public float knobStrokeWidth;
  public Drawable glowDrawable;
  public int glowRadius;
  public List<EqualizerKnob> filters; // the list of filters
  public int touchSlop;
  /**
   * Rows are indexed like filters and each holds totalCurve.length samples; both are allocated in
   * onLayout.
   */
  public float[][] filterCurves; // response of each filter, one sample every CURVE_STEP pixels
  public float[] totalCurve; // sum of all filter responses
  public Path curvePath = new Path();
  public OnFilterChangedListener listener;
  public int selectedIndex = -1;
  public Rect bounds = new Rect();
  public BandFilterDesigner pixelToFreq = new BandFilterDesigner(1.0f, 2.0f, 1.0f, 2.0f);
  /**
   * Converts frequency to x within the grid and back with unmap; onLayout sets its range from
   * EqualizerGrid.MIN_FREQ..MAX_FREQ to 0..grid width.
   */
  public BandFilterDesigner freqToPixel = new BandFilterDesigner(1.0f, 2.0f, 1.0f, 2.0f);
  /**
   * Set once bounds and curve arrays are built; notifyDataInvalidated clears it so the next layout
   * rebuilds them even at an unchanged size.
   */
  public boolean laidOut;
  public int downX;
  public int downY;
  /**
   * Offset from the finger to the knob centre, captured when a drag starts, so the knob keeps its
   * place relative to the finger instead of jumping under it.
   */
  public int dragOffsetX;
  public int dragOffsetY;
  /**
   * True only after the pointer has moved at least touchSlop from the down point; cleared on up or
   * cancel.
   */
  public boolean dragging;
  public static final int CURVE_STEP = 6; // horizontal distance in pixels between curve samples

  public EqualizerFilters(Context context) {
    super(context);
    laidOut = false;
    downX = 0;
    downY = 0;
    dragOffsetX = 0;
    dragOffsetY = 0;
    dragging = false;
    initPaints(context);
  }
  public EqualizerFilters(Context context, AttributeSet attrs) {
    super(context, attrs);
    laidOut = false;
    downX = 0;
    downY = 0;
    dragOffsetX = 0;
    dragOffsetY = 0;
    dragging = false;
    initPaints(context);
  }
  public EqualizerFilters(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    laidOut = false;
    downX = 0;
    downY = 0;
    dragOffsetX = 0;
    dragOffsetY = 0;
    dragging = false;
    initPaints(context);
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public EqualizerFilters(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    laidOut = false;
    downX = 0;
    downY = 0;
    dragOffsetX = 0;
    dragOffsetY = 0;
    dragging = false;
    initPaints(context);
  }

  /**
   * Derives every knob size from the one knob-radius dimension: for a 20 px radius the ring is 16
   * px, the glow square reaches 40 px either side of the centre, the stroke is 4 px and the label
   * text is 20 px.
   */
  private void initPaints(Context context) {
    Resources resources = getResources();
    this.glowDrawable = resources.getDrawable(Resources2.Drawable2.img_eq_knob_glow);
    this.padding = resources.getDimensionPixelSize(Resources2.Dimen.equalizer_padding);
    int radius = resources.getDimensionPixelSize(Resources2.Dimen.equalizer_knob_radius);
    this.knobRadius = radius;
    this.knobInnerRadius = (0.8F * radius);
    this.glowRadius = ((int)(4.0F * radius / 2.0F));
    this.knobStrokeWidth = (0.2F * radius);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    this.textPaint.setTextSize(2.0F * radius / 2.0F);
    this.knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.knobPaint.setStrokeWidth(this.knobStrokeWidth);
    this.selectedCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.selectedCurvePaint.setStrokeWidth(1.0F);
    this.totalCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.totalCurvePaint.setStrokeWidth(1.0F);

    // The layout editor has no filter data, so preview builds get an empty list.
    if (isInEditMode()) {
      this.filters = new ArrayList<EqualizerKnob>();
      return;
    }
    this.filters = FilterRepository.getFilters();
  }
  /**
   * Samples each filter's response at every CURVE_STEP pixel and sums them into totalCurve; each
   * sample x of j*CURVE_STEP is turned back into a frequency with freqToPixel.unmap before asking
   * the knob. It needs the arrays from onLayout and one curve row per filter; a 600 px grid gives
   * 100 samples at x = 0, 6, … 594.
   */
  public final void recalculateCurves() {
    float[] total = this.totalCurve;
    float[][] curves = this.filterCurves;
    List<EqualizerKnob> list = this.filters;
    // The total is rebuilt from zero on each call, so repeated calls never accumulate.
    Arrays.fill(total, 0.0F);
    for (int i = 0; i < list.size(); i++) {
      float[] curve = curves[i];
      int sampleCount = curve.length;
      EqualizerKnob knob = list.get(i);
      for (int j = 0; j < sampleCount; j++)
      {
        float response = knob.responseAt(this.freqToPixel.unmap(j * CURVE_STEP, false, false));
        curve[j] = response;
        total[j] = (response + total[j]);
      }
    }
  }
  /**
   * Draws a filter's own curve only when it is the selected one; dispatchDraw calls this for every
   * index, so at most one such curve appears.
   */
  public final void drawSelectedCurve(Canvas canvas, int index, int width, int height) {
    if ((this.selectedIndex == NO_SELECTION) || (this.selectedIndex != index)) {
      return;
    }
    drawCurve(canvas, this.filterCurves[index], width, height, this.selectedCurvePaint);
  }
  /**
   * Builds a closed outline that starts 10 px below and right of the grid and runs along the
   * bottom to 10 px left of it. It then follows the samples left to right, and close() returns to
   * the start. Filling at alpha 15 shades the area under the curve and stroking at alpha 200 draws
   * the line. The starting corners lie outside the clip, so those edges never show. Setting alpha
   * here overrides any alpha from setTint.
   */
  public final void drawCurve(Canvas canvas, float[] curve, int width, int height, Paint paint) {
    int sampleCount = curve.length;
    int last = sampleCount - 1;
    float y = height + 10;
    float x = width + 10;
    this.curvePath.rewind();
    this.curvePath.moveTo(x, y);
    this.curvePath.lineTo(-10, y);
    int i = 0;
    while (true) {
      if (i >= sampleCount) {
        this.curvePath.close();
        paint.setAlpha(15);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(this.curvePath, paint);
        paint.setAlpha(200);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(this.curvePath, paint);
        return;
      }
      // The last sample goes to the right edge so the curve spans the full width when the width is
      // not a multiple of CURVE_STEP: at 604 px the final sample moves from 594 to 604.
      if (i == last) {
        x = width;
      }
      else {
        x = i * CURVE_STEP;
      }
      y = EqualizerKnob.gainToY(curve[i], height);
      this.curvePath.lineTo(x, y);
      i++;
    }
  }
  public final void drawTotalCurve(Canvas canvas, int width, int height) {
       drawCurve(canvas, this.totalCurve, width, height, this.totalCurvePaint);
  }
  @Override
  public void dispatchDraw(Canvas canvas) {
    float radius;
    // Drawing is done in grid coordinates, with the canvas shifted to the bounds origin. Curves
    // are clipped to the grid but knobs are not, so a knob at an edge can spill into the padding.
    Rect rect = this.bounds;
    canvas.save();
    canvas.translate(rect.left, rect.top);
    int width = rect.width();
    int height = rect.height();
    List<EqualizerKnob> knobs = this.filters;
    canvas.save();
    canvas.clipRect(0.0F, 0.0F, rect.width(), rect.height());
    drawTotalCurve(canvas, width, height);
    canvas.restore();
    // The selected curve, glow, ring and number are drawn only while enabled; a disabled view
    // shows just the total curve and half-size filled dots.
    boolean enabled = isEnabled();
    if (enabled) {
      for (int i = 0; i < knobs.size(); i++) {
        canvas.save();
        canvas.clipRect(0.0F, 0.0F, rect.width(), rect.height());
        drawSelectedCurve(canvas, i, width, height);
        canvas.restore();
      }
    }
    Paint paint = this.knobPaint;
    float knobRadius = this.knobRadius;
    float innerRadius = this.knobInnerRadius;
    if (enabled)
      radius = knobRadius;
    else
      radius = knobRadius * 0.5F;
    // Knobs are drawn in list order, so later knobs paint over earlier ones; findKnobAt searches
    // in reverse to match.
    for (int i = 0; i < knobs.size(); i++) {
      EqualizerKnob knob = knobs.get(i);
      float x = this.freqToPixel.map(knob.getFrequency(), false, false);
      float y = EqualizerKnob.gainToY(knob.getGain(), height);
      if ((i == this.selectedIndex) && (enabled)) {
        int glowRadius = this.glowRadius;
        this.glowDrawable.setBounds((int)(x - glowRadius), (int)(y - glowRadius), (int)(glowRadius + x), (int)(glowRadius + y));
        this.glowDrawable.draw(canvas);
      }
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(x, y, radius, paint);
      if (enabled) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, innerRadius, paint);
        String label = String.valueOf(i + 1);
        // Centres the label horizontally by half its measured width and places its baseline (text
        // size − descent) / 2 below the knob centre.
        canvas.drawText(label, x - this.textPaint.measureText(label) / 2.0F, y + (this.textPaint.getTextSize() - this.textPaint.descent()) / 2.0F, this.textPaint);
      }
    }
    canvas.restore();
  }
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Every event is consumed (the method always returns true) and none is passed to super.
    int pointX, pointY, x = (int)event.getX();
    int y = (int)event.getY();
    switch (event.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN:
      // A down selects the knob under the finger, or clears the selection when none is hit, and
      // the listener is told in both cases.
      if (isEnabled())
      {
        this.downX = x;
        this.downY = y;
        int index = findKnobAt(x, y);
        this.selectedIndex = index;
        Log.debug(TAG, "Selected knob: " + this.selectedIndex);
        if (this.listener != null) {
          this.listener.onFilterSelected(this.selectedIndex);
        }
        invalidate();
      }
      break;
    case MotionEvent.ACTION_MOVE:
      if (dragging) {
        if (this.selectedIndex != NO_SELECTION) {
          // Adds the saved offset and moves into grid coordinates, then clamps to 0..width and
          // 0..height so a drag never places a knob outside the grid.
          pointX = x + this.dragOffsetX;
          pointY = y + this.dragOffsetY;

          int gridX = pointX - this.bounds.left;
          pointY = pointY - this.bounds.top;
          if (gridX < 0) {
            gridX = 0;
          }
          if (gridX > this.bounds.width()) {
            gridX = this.bounds.width();
          }
          if (pointY < 0)
            pointY = 0;
          if (pointY > this.bounds.height()) {
            pointY = this.bounds.height();
          }
          // The clamped point is turned back into gain and frequency and written to the
          // repository; curves are then recalculated so the next draw shows the new response.
          FilterRepository.setFilter(this.selectedIndex, EqualizerKnob.yToGain(pointY, this.bounds.height()), this.freqToPixel.unmap(gridX, false, false));

          if (this.listener != null) {
            this.listener.onFilterChanged(this.selectedIndex);
          }
          recalculateCurves(); /// recalculate total curve

          invalidate();
        }
      } else {
        // start dragging once the pointer has moved past the touch slop
        int dx = x - this.downX;
        int dy = y - this.downY;
        // With a slop of 16 px, dx = 10 and dy = 12 give a distance of about 15.6, truncated to
        // 15, so no drag starts yet.
        if ((int)Math.sqrt(Math.pow(dx, 2.0D) + Math.pow(dy, 2.0D)) >= touchSlop) {
          dragging = true;
          // With no knob selected the drag still starts but moves nothing, because the move branch
          // checks selectedIndex.
          if (this.selectedIndex != NO_SELECTION) {
            EqualizerKnob knob = this.filters.get(this.selectedIndex);
            float gain = knob.getGain();
            float frequency = knob.getFrequency();
            float knobY = EqualizerKnob.gainToY(gain, this.bounds.height());
            float knobX = this.freqToPixel.map(frequency, false, false);
            pointX = x - this.bounds.left;
            pointY = y - this.bounds.top;
            // A knob at (200, 100) with the finger at grid (205, 96) gives an offset of (−5, 4),
            // which each move adds back to the finger position.
            this.dragOffsetX = ((int)(knobX - pointX));
            this.dragOffsetY = ((int)(knobY - pointY));
          }
        }
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // Saves only when a drag happened; a plain tap changes the selection but saves nothing.
      if (dragging)
        FilterRepository.save();
      dragging = false;
      break;
    default:
      break;
    }
    return true;
  }
  /**
   * Hit-tests in grid coordinates by comparing the straight-line distance to each knob centre with
   * knobRadius. It searches from the last knob to the first so the knob drawn on top wins, and
   * returns NO_SELECTION on a miss or an empty list.
   */
  public final int findKnobAt(int x, int y) {
    List<EqualizerKnob> knobs = this.filters;
    Rect rect = this.bounds;
    int gridX = x - rect.left;
    int gridY = y - rect.top;
    for (int k = knobs.size() - 1; k >= 0; k--) {
      EqualizerKnob knob = knobs.get(k);
      float gain = knob.getGain();
      float frequency = knob.getFrequency();
      float knobY = EqualizerKnob.gainToY(gain, this.bounds.height());
      float knobX = this.freqToPixel.map(frequency, false, false);
      if (Math.sqrt(Math.pow(knobY - gridY, 2.0D) + Math.pow(knobX - gridX, 2.0D)) <= this.knobRadius) {
        return k;
      }
    }
    return NO_SELECTION;
  }
  /**
   * Call after filter values change; postInvalidate allows calls from outside the UI thread. The
   * curve arrays are not reallocated, so the filter count must be unchanged.
   */
  public void notifyDataChanged()
  {
    recalculateCurves();
    postInvalidate();
  }
  /**
   * Call when the filter list itself may have changed: the list is re-read, the selection is
   * cleared and reported, and laidOut is reset so onLayout reallocates curve arrays for the new
   * count.
   */
  public void notifyDataInvalidated() {
    this.filters = FilterRepository.getFilters();
    this.selectedIndex = NO_SELECTION;
    if (this.listener != null)
      this.listener.onFilterSelected(this.selectedIndex);
    this.laidOut = false;
    requestLayout();
    postInvalidate();
    Log.debug(TAG, "notifyDataInvalidated");
  }
  @Override
  public void onLayout(boolean changedValue, int left, int top, int right, int bottom) {
      // Rebuilds only on a size change or after laidOut was cleared.
      if ((!changedValue) && (this.laidOut))
          return;
      int gridLineWidth = EqualizerGrid.GRID_LINE_WIDTH;
      this.laidOut = true;

      // Uses the same inset as EqualizerGrid.onLayout, so curves and knobs line up with the grid
      // lines.
      this.bounds.set(this.padding + gridLineWidth, this.padding + gridLineWidth, (right - left) - this.padding - gridLineWidth,
              (bottom - top) - this.padding - gridLineWidth);

      int gridWidth = this.bounds.width();

      //  scale frequency range to grid size here
      this.pixelToFreq.setRange(0.0F, gridWidth, EqualizerGrid.MIN_FREQ, EqualizerGrid.MAX_FREQ);
      this.freqToPixel.setRange(EqualizerGrid.MIN_FREQ, EqualizerGrid.MAX_FREQ, 0.0F, gridWidth);
      this.filterCurves = new float[this.filters.size()][];

      //  initialize caching array here
      this.totalCurve = new float[Math.max(0, gridWidth) / CURVE_STEP];
      for (int knobNumber = 0; knobNumber < filterCurves.length; knobNumber++) {
          filterCurves[knobNumber] = new float[totalCurve.length];
      }
      recalculateCurves();
  }
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Takes whatever size the parent offers, whatever the measure mode.
    setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
  }
  @Override
  public void onRestoreInstanceState(Parcelable state)
  {
    // Expects the Bundle built by onSaveInstanceState; the restored index is not reported to the
    // listener.
    Bundle bundle = (Bundle)state;
    super.onRestoreInstanceState(bundle.getParcelable("_super_state"));
    this.selectedIndex = bundle.getInt("_selected_filter_idx", NO_SELECTION);
  }
  @Override
  public Parcelable onSaveInstanceState()
  {
    Parcelable superState = super.onSaveInstanceState();
    Bundle bundle = new Bundle();
    bundle.putParcelable("_super_state", superState);
    bundle.putInt("_selected_filter_idx", this.selectedIndex);
    return bundle;
  }
  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // Changing the enabled state drops any selection, and the listener is told only if something
    // was selected.
    if (this.selectedIndex != NO_SELECTION)
    {
      this.selectedIndex = NO_SELECTION;
      invalidate();
      if (this.listener != null)
        this.listener.onFilterSelected(this.selectedIndex);
    }
  }
  public void setOnFilterSelectedListener(OnFilterChangedListener listener)
  {
    this.listener = listener;
  }
  @Override
  public void setTint(int color)
  {
    // Neutral tints get zero saturation for every element; other tints get a separate saturation
    // per element, from 0.1 for the total curve to 0.5 for the selected curve and glow.
    if (TintUtils.isNeutral(color))
    {
      this.textPaint.setColor(TintUtils.withSaturationValue(color, 0.0F, 0.9F));
      this.knobPaint.setColor(TintUtils.withSaturationValue(color, 0.0F, 0.8F));
      this.selectedCurvePaint.setColor(TintUtils.withSaturationValue(color, 0.0F, 0.8F));
      this.totalCurvePaint.setColor(TintUtils.withSaturationValue(color, 0.0F, 0.6F));
      this.glowDrawable.setColorFilter(TintUtils.withSaturationValue(color, 0.0F, 0.9F), TintUtils.MODE);
    }
    else
    {
      this.textPaint.setColor(TintUtils.withSaturationValue(color, 0.4F, 0.9F));
      this.knobPaint.setColor(TintUtils.withSaturationValue(color, 0.3F, 0.8F));
      this.selectedCurvePaint.setColor(TintUtils.withSaturationValue(color, 0.5F, 0.8F));
      this.totalCurvePaint.setColor(TintUtils.withSaturationValue(color, 0.1F, 0.6F));
      this.glowDrawable.setColorFilter(TintUtils.withSaturationValue(color, 0.5F, 0.9F), TintUtils.MODE);
    }
    // These alphas are set after the colours because setColor replaces alpha; the curve paints
    // need none here since drawCurve sets their alpha on every draw.
    this.textPaint.setAlpha(120);
    this.knobPaint.setAlpha(75);
  }
  /**
   * onFilterSelected fires on each selection change, including deselection with NO_SELECTION, and
   * onFilterChanged fires on each drag step that moves the selected knob.
   */
  public static abstract interface OnFilterChangedListener
  {
    public abstract void onFilterSelected(int index);
    public abstract void onFilterChanged(int index);
  }
}
