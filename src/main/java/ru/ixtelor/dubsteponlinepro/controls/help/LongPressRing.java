/*
 * Draws long-press feedback: a stroked arc that grows clockwise from the top, and a translucent
 * filled disc. Both are sized to the view and scaled about its centre. Callers animate the view
 * through the four setters, each of which clamps its input and requests a redraw. setTint only
 * changes the paint colour, which starts as opaque green.
 */
package ru.ixtelor.dubsteponlinepro.controls.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;

public class LongPressRing extends View implements ColorUtils.TintListener2 {
  private static final String TAG = "LongPressRing";

  private float circleScale = 0f;
  private float ringAlpha = 1f;
  private float ringSweepAngle = 0f, ringScale = 0f;
  private final RectF bounds = new RectF();
  private Paint ringPaint;


  public LongPressRing(Context context) {
    super(context);
    initPaint(context);
  }

  public LongPressRing(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint(context);
  }

  public LongPressRing(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public LongPressRing(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initPaint(context);
  }

  private void initPaint(Context context) {
    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ringPaint.setStyle(Paint.Style.STROKE);
    // The stroke is 3 dp, or 3 px in the layout editor where density conversion is skipped; BUTT
    // caps keep the arc ends flat at the exact angles.
    ringPaint.setStrokeWidth(isInEditMode() ? 3f : DensityUtils.dpToPxFloat(3f));
    ringPaint.setStrokeCap(Paint.Cap.BUTT);
    ringPaint.setColor(0xFF00FF00);
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    // Insets the drawing area by half the stroke on every side, so a stroke centred on the bounds
    // fits inside the view.
    float halfStroke = ringPaint.getStrokeWidth() / 2;
    float w = getWidth() - 2 * halfStroke;
    float h = getHeight() - 2 * halfStroke;
    canvas.save();
    canvas.translate(halfStroke, halfStroke);
    {
      canvas.save();
      if (ringSweepAngle > 0.01f) {
        // Arc alpha peaks at 170; for example, ringAlpha 0.5 gives 85. The arc is skipped while
        // the sweep is nearly zero.
        ringPaint.setAlpha((int) (170 * ringAlpha));
        ringPaint.setStyle(Paint.Style.STROKE);
        bounds.set(0, 0, w, h);
        canvas.scale(ringScale, ringScale, w * 0.5f, h * 0.5f);
        // -90 degrees is 12 o'clock, so the arc grows clockwise from the top.
        canvas.drawArc(bounds, -90, ringSweepAngle, false, ringPaint);
      }
      canvas.restore();
    }
    {
      canvas.save();
      // At circleScale 1 the disc spans 85 percent of the inset area. It is drawn after the ring,
      // so it sits on top, with fixed alpha 90, and is skipped below scale 0.01.
      float scale = 0.85f * circleScale;
      if (scale > 0.01f) {
        ringPaint.setAlpha(90);
        ringPaint.setStyle(Paint.Style.FILL);
        bounds.set(0, 0, w, h);
        canvas.scale(scale, scale, w * 0.5f, h * 0.5f);
        canvas.drawOval(bounds, ringPaint);
      }
      canvas.restore();
    }
    canvas.restore();
  }

  public void setCircleScale(float circleScale) {
    // Both scales are clamped to [0, 3]; for example, 4 becomes 3.
    this.circleScale = circleScale < 0f? 0f : circleScale > 3f? 3f : circleScale;
    this.invalidate();
  }

  public void setRingAlpha(float ringAlpha) {
    this.ringAlpha = ringAlpha < 0f? 0f : ringAlpha > 1f? 1f : ringAlpha;
    this.invalidate();
  }

  public void setRingScale(float ringScale) {
    this.ringScale = ringScale < 0f? 0f : ringScale > 3f? 3f : ringScale;
    this.invalidate();
  }

  public void setRingSweepAngle(float ringSweepAngle) {
    // Caps the sweep just below a full turn, and negative sweeps become 0.
    float max = 359.999f;
    this.ringSweepAngle = ringSweepAngle < 0f? 0f : ringSweepAngle > max? max : ringSweepAngle;
    this.invalidate();
  }

  @Override
  public void setTint(int tint) {
    // Passes 0.4 and 0.9 to ColorUtils.adjustColor; dispatchDraw replaces the alpha before each
    // use.
    ringPaint.setColor(ColorUtils.adjustColor(tint, 0.4f, 0.9f));
  }
}
