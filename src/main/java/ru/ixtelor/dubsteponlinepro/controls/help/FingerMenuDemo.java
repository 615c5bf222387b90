/*
 * Draws a four-sector ring menu that slides in from outside and fades in as a transition fraction
 * goes from 0 to 1. Each frame, dispatchDraw fills the top, right, bottom and left quarters of an
 * annulus through drawSector. Each quarter is offset outward along its own direction by menuSize
 * times (1 - fraction); the code then outlines the quarters and strokes a circle around the ring.
 * setTint derives every fill, outline and ring colour from one tint colour and recolours any menu
 * item icons. setSelectedItem and setTransitionFraction store state and request a redraw. In the
 * layout editor init skips all setup and nothing is drawn.
 */
package ru.ixtelor.dubsteponlinepro.controls.help;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;

public class FingerMenuDemo extends View implements ColorUtils.TintListener2 {
  private static final String TAG = "FingerMenuDemo";

  /**
   * Android angles start at the 3 o'clock direction and grow clockwise, so starts of -135, -45, 45
   * and 135 degrees with a 90 degree sweep give sectors centred straight up, right, down and left.
   */
  private static final float ARC_OFFSET_NW = -180f + 90 / 2f;
  private static final float ARC_OFFSET_NE = -90f + 90 / 2f;
  private static final float ARC_OFFSET_SE = 0f + 90 / 2f;
  private static final float ARC_OFFSET_SW = 90f + 90 / 2f;

  private Paint paint;
  private float innerRadius;
  private float outerRadius;
  private float ringStartRadius;
  private int menuSize;
  private float strokeWidth;
  /**
   * Four slots, one per sector; setTint recolours the icon of each non-null slot.
   */
  private MenuItem[] menuItems = new MenuItem[4];
  private boolean[] itemEnabled = {true, true, true, true};
  /**
   * Drives both slide and fade: 0 leaves the sectors pushed out and fully transparent, while 1
   * puts them in place at their colours' own alpha.
   */
  private float transitionFraction = 0f;
  private int idleColor;
  private int pressedColor;
  private int selectedColor;
  private int outlineColor;
  private int outerRingColor, innerRingColor;
  private int tintColor;

  private int selectedIndex = -1; // -1 == unselected


  public FingerMenuDemo(Context context) {
    super(context);
    init(context);
  }

  public FingerMenuDemo(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public FingerMenuDemo(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public FingerMenuDemo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private static final RectF OUTER_RECT = new RectF(), INNER_RECT = new RectF();
  private static final Path SHARED_PATH = new Path();
  /**
   * Caps the sweep just below a full turn so the start and end edges of a sector stay apart.
   */
  private static final float MAX_SWEEP_ANGLE = 359.9999f;

  /**
   * Keeps the tint's hue with saturation 0 (grey) for a dark tint or 0.4 otherwise, and value 0.8;
   * used as the icon colour filter.
   */
  private int computeFillColor() {
    int color = tintColor;
    boolean dark = ColorUtils.isDark(color);
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[1] = dark? 0f : 0.4f;
    hsv[2] = 0.8f;
    // Masks off the converted alpha and ORs in 0xFF, so the result is always opaque.
    return Color.HSVToColor(hsv) & 0xFFFFFF | 0xFF000000;
  }

  // draws the ring sector between innerRadius and outerRadius
  public static void drawSector(Canvas canvas, float x, float y, float innerRadius, float outerRadius, float startAngle, float sweepAngle, Paint paint) {
    // Traces one closed outline: the inner edge at the start angle, out to the outer radius,
    // clockwise along the outer arc, back in at the end angle, then backwards along the inner arc.
    // The static rects and path are reused, so each call overwrites them.
    sweepAngle = sweepAngle > MAX_SWEEP_ANGLE? MAX_SWEEP_ANGLE : sweepAngle;
    sweepAngle = sweepAngle < -MAX_SWEEP_ANGLE? -MAX_SWEEP_ANGLE : sweepAngle;
    OUTER_RECT.set(x - outerRadius, y - outerRadius, x + outerRadius, y + outerRadius);
    INNER_RECT.set(x - innerRadius, y - innerRadius, x + innerRadius, y + innerRadius);
    Path path = SHARED_PATH;
    path.rewind();
    double startAngleRad = Math.toRadians(startAngle);
    path.moveTo((float) (x + innerRadius * Math.cos(startAngleRad)), (float) (y + innerRadius * Math.sin(startAngleRad)));
    path.lineTo((float) (x + outerRadius * Math.cos(startAngleRad)), (float) (y + outerRadius * Math.sin(startAngleRad)));
    path.arcTo(OUTER_RECT, startAngle, sweepAngle);
    double endAngleRad = Math.toRadians(startAngle + sweepAngle);
    path.lineTo((float) (x + innerRadius * Math.cos(endAngleRad)), (float) (y + innerRadius * Math.sin(endAngleRad)));
    // The negative sweep runs the inner arc from the end angle back to the start, closing the band
    // without crossing the centre.
    path.arcTo(INNER_RECT, startAngle + sweepAngle, -sweepAngle);
    canvas.drawPath(path, paint);
  }

  private void init(Context context) {
    if (isInEditMode())
      return;

    // Sectors span 40 dp to 85 dp from the centre and are pushed out by up to 100 dp; the stroke
    // width 7 is in raw pixels.
    menuSize = DensityUtils.dpToPx(100);
    strokeWidth = 7;
    idleColor = 0x77000000;
    float ringWidth = DensityUtils.dpToPxFloat(45.0f);
    innerRadius = DensityUtils.dpToPxFloat(40.0f);
    outerRadius = ringWidth + innerRadius;
    ringStartRadius = outerRadius - innerRadius;

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    setTint(ColorUtils.getTintColor());
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    if (isInEditMode())
      return;

    float outerRadius = this.outerRadius;
    float innerRadius = this.innerRadius;
    float width = this.getWidth();
    float height = this.getHeight();
    float x = width * 0.5f;
    float y = height * 0.5f;
    float alpha = transitionFraction;
    Paint paint = this.paint;
    // A selected sector is highlighted only once the transition is complete at fraction 1; while
    // animating, every sector uses the idle colour.
    int hitIndex = alpha == 1f? selectedIndex : -1;
    paint.setStyle(Paint.Style.FILL);
    // Example: with menuSize at 100 px and fraction 0.25, each sector sits 75 px outward from its
    // final place.
    float offset = menuSize * (1 - alpha);

    // first piece
    canvas.save();
    canvas.translate(0, -offset);
    paint.setColor(hitIndex == 0? selectedColor : idleColor);
    // Scales the colour's own alpha by the fraction; idle alpha 0x77 (119) at fraction 0.5 becomes
    // 59.
    paint.setAlpha((int) (paint.getAlpha() * alpha));
    drawSector(canvas, x, y, innerRadius, outerRadius, ARC_OFFSET_NW, 90, paint);
    drawItemOverlay(canvas, 0);
    canvas.restore();

    // second piece
    canvas.save();
    canvas.translate(offset, 0);
    paint.setColor(hitIndex == 1? selectedColor : idleColor);
    paint.setAlpha((int) (paint.getAlpha() * alpha));
    drawSector(canvas, x, y, innerRadius, outerRadius, ARC_OFFSET_NE, 90, paint);
    drawItemOverlay(canvas, 1);
    canvas.restore();

    // third piece
    canvas.save();
    canvas.translate(0, offset);
    paint.setColor(hitIndex == 2? selectedColor : idleColor);
    paint.setAlpha((int) (paint.getAlpha() * alpha));
    drawSector(canvas, x, y, innerRadius, outerRadius, ARC_OFFSET_SE, 90, paint);
    drawItemOverlay(canvas, 2);
    canvas.restore();

    // fourth piece
    canvas.save();
    canvas.translate(-offset, 0);
    paint.setColor(hitIndex == 3? selectedColor : idleColor);
    paint.setAlpha((int) (paint.getAlpha() * alpha));
    drawSector(canvas, x, y, innerRadius, outerRadius, ARC_OFFSET_SW, 90, paint);
    drawItemOverlay(canvas, 3);

    // Stroke width 0 draws a hairline outline.
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(0);
    paint.setColor(outlineColor);
    paint.setAlpha((int) (paint.getAlpha() * alpha));

    // outline
    canvas.restore();
    canvas.save();
    canvas.translate(0, -offset);
    drawSector(canvas, x, y, innerRadius, outerRadius, ARC_OFFSET_NW, 90, paint);
    canvas.restore();
    canvas.save();
    canvas.translate(offset, 0);
    drawSector(canvas, x, y, innerRadius, outerRadius, ARC_OFFSET_NE, 90, paint);
    canvas.restore();
    canvas.save();
    canvas.translate(0, offset);
    drawSector(canvas, x, y, innerRadius, outerRadius, ARC_OFFSET_SE, 90, paint);
    canvas.restore();
    canvas.save();
    canvas.translate(-offset, 0);
    drawSector(canvas, x, y, innerRadius, outerRadius, ARC_OFFSET_SW, 90, paint);
    canvas.restore();

    // draw the rings
    paint.setStrokeWidth(strokeWidth);
    paint.setColor(outerRingColor);
    paint.setAlpha((int) (paint.getAlpha() * alpha));
    float ringSize = outerRadius + offset;
    canvas.drawCircle(x, y, ringSize, paint);
    paint.setStrokeWidth(0);
    paint.setColor(innerRingColor);
    paint.setAlpha((int) (paint.getAlpha() * alpha));
    canvas.drawCircle(x, y, ringSize, paint);
  }

  private void drawItemOverlay(Canvas canvas, int index) {
  }

  public void setSelectedItem(int index) {
    // Indices outside 0..3 clear the selection; for example, 5 and -2 both give -1.
    this.selectedIndex = index < 0? -1 : index < menuItems.length? index : -1;
    this.invalidate();
  }

  /**
   * Every colour keeps the tint's hue; the code below sets its value, sometimes its saturation,
   * and ORs in a fixed alpha.
   */
  @Override
  public void setTint(int tint) {
    tintColor = tint;
    boolean dark = ColorUtils.isDark(tint);
    float[] hsv = new float[3];
    Color.colorToHSV(tint, hsv);
    // set selection color
    hsv[2] = 0.6f;
    selectedColor = Color.HSVToColor(hsv) & 0xFFFFFF | 0xAA000000;
    // The pressed colour keeps 80 percent of the saturation at value 0.2 with alpha 0xAA.
    hsv[1] *= 0.8f;
    hsv[2] = 0.2f;
    pressedColor = Color.HSVToColor(hsv) & 0xFFFFFF | 0xAA000000;
    // Rings use grey for dark tints and 0.4 saturation otherwise at value 0.7; the inner hairline
    // gets alpha 0xAA and the outer band 0x44, so the band stays fainter.
    hsv[1] = dark? 0f : 0.4f;
    hsv[2] = 0.7f;
    innerRingColor = 0xAA000000 | Color.HSVToColor(hsv) & 0xFFFFFF;
    outerRingColor = 0x44000000 | Color.HSVToColor(hsv) & 0xFFFFFF;
    hsv[1] = !dark? 0.4f : 0f;
    hsv[2] = 0.5f;
    outlineColor = Color.HSVToColor(hsv) & 0xFFFFFF | 0xFF000000;
    // update icons color
    int fillColor = computeFillColor();
    for (int i = 0; i < menuItems.length; i++)
      if (menuItems[i] != null)
        MenuItem.getIcon(menuItems[i]).setColorFilter(fillColor, ColorUtils.tintMode);
    this.invalidate();
  }

  public void setTransitionFraction(float fraction) {
    // Out-of-range values are clamped; for example, 1.3 becomes 1 and -0.2 becomes 0.
    transitionFraction = fraction < 0? 0f : fraction > 1? 1f : fraction;
    this.invalidate();
  }

  /**
   * Pairs an item id and label with an icon drawable loaded from the application's resources
   * through NoiseApp.instance.
   */
  public static class MenuItem {
    private int itemId;
    private String label;
    private Drawable icon;

    public MenuItem(int itemId, String label, int iconId) {
      this.itemId = itemId;
      this.label = label;
      this.icon = NoiseApp.instance.getResources().getDrawable(iconId);
    }

    public MenuItem(int itemId, int labelId, int iconId) {
      this.itemId = itemId;
      this.label = DensityUtils.getString(labelId);
      this.icon = NoiseApp.instance.getResources().getDrawable(iconId);
    }

    /**
     * Static accessor that setTint uses to apply the icon colour filter.
     */
    public static Drawable getIcon(MenuItem menuItem) {
      return menuItem.icon;
    }
  }
}
