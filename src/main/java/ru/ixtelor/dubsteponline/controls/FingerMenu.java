/*
 * Draws a radial menu of four quarter-ring sectors (top, right, bottom and left) around a touch
 * point and tracks which sector the finger points at. A caller drives it with show(x, y), then
 * updateSelection(x, y) on each move, then dismiss(instantly). The state goes from DISMISSED to
 * APPEARING to SHOWING to DISAPPEARING and back to DISMISSED, and the two timed states end only
 * inside dispatchDraw, once getAnimInterpolation reports that the 250 ms have run out. A
 * non-instant dismiss with an enabled sector selected posts that item's id to the item listener.
 * Every colour comes from the tint passed to setTint, which also recolours the item icons.
 */
package ru.ixtelor.dubsteponline.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.AppFiles;
import unnamed.Log;
import unnamed.Resources2;
import unnamed.TaskBody;
import unnamed.TintUtils;

public class FingerMenu extends View implements TintUtils.TintListener {

    public static interface OnMenuStateChangedListener {
        public void onShown();
        public void onDismissed();
    }

    public static interface OnItemSelectedListener {
        public void onItemSelected(int itemId);
    }

    public static enum State {
        DISMISSED,
        APPEARING,
        SHOWING,
        DISAPPEARING;

        /**
         * Returns a fresh array on each call, in declaration order.
         */
        public static State[] allStates() {
            return new State[]{DISMISSED, APPEARING, SHOWING, DISAPPEARING};
        }
    }

    /**
     * Entry for one sector: the id reported to OnItemSelectedListener, the label drawn above the
     * ring while the sector is selected, and the icon drawn inside the sector.
     */
    public static class MenuItem {
        public String label;
        public Drawable icon;
        public int itemId;

        /**
         * The label comes from a string resource through AppFiles, and the icon comes from the
         * resources of NoiseApp.instance, not from a view's context.
         */
        public MenuItem(int itemId, int titleResource, int iconResource) {
           this.itemId = itemId;
           this.label = AppFiles.getString(titleResource);
           this.icon = NoiseApp.instance.getResources().getDrawable(iconResource);

        }

        public MenuItem(int itemId, String label, int iconResource) {
            this.itemId = itemId;
            this.label = label;
            this.icon = NoiseApp.instance.getResources().getDrawable(iconResource);
        }

        public static int getItemId(MenuItem item) {
            return item.itemId;
        }

        public static String getLabel(MenuItem item) {
            return item.label;
        }

        public static Drawable getIcon(MenuItem item) {
            return item.icon;
        }
    }

    public static final String TAG = "FingerMenu";

    /**
     * The sector constants are also indices into menuItems and menuItemsEnabled, and they are the
     * values selectedIndex takes, with -1 meaning no selection.
     */
    public static final int SECTOR_0 = 0; // top
    public static final int SECTOR_1 = 1; // right
    public static final int SECTOR_2 = 2; // bottom
    public static final int SECTOR_3 = 3; // left

    /**
     * Length of both the appear and the dismiss animation; dismiss also delays the item callback
     * by half of it, 125 ms.
     */
    public static final int ANIM_DURATION_MS = 250;

    /**
     * Start angles of the four 90-degree sectors in Canvas degrees, where 0 points right and
     * positive angles turn clockwise. -135 starts the top sector, -45 the right, 45 the bottom and
     * 135 the left, so each name gives the corner where its sector begins.
     */
    public static final float ANGLE_TOP_LEFT = (float)(-0 - (360d / 8d * 3d));
    public static final float ANGLE_TOP_RIGHT = (float)(-0 - (360d / 8d * 1d));
    public static final float ANGLE_BOTTOM_RIGHT = ANGLE_TOP_RIGHT * (float)-1d; // 45 degrees
    public static final float ANGLE_BOTTOM_LEFT = ANGLE_TOP_LEFT * (float)-1d;

    // Sweep is kept just under a full turn
    public static final float MAX_SWEEP = (360f - 0.0001f);

    /**
     * Scratch objects shared by every drawSector call; each call rewinds the path and resets both
     * rectangles before using them.
     */
    public static final Path ARC_PATH = new Path();
    public static final RectF INNER_BOUNDS = new RectF();
    public static final RectF OUTER_BOUNDS = new RectF();

    /**
     * Builds a closed ring segment: out from the inner circle to the outer circle at startAngle,
     * along the outer circle by sweepAngle, back in to the inner circle at the end angle, then
     * along the inner circle in reverse. The same outline works with both the fill pass and the
     * stroke pass in dispatchDraw.
     */
    public static void drawSector(Canvas canvas, float centerX, float centerY, float innerRadius, float outerRadius, float startAngle, float sweepAngle, Paint paint) {
        // The sweep is clamped to MAX_SWEEP in either direction; the 90-degree sweeps passed by
        // dispatchDraw are left unchanged.
        if (sweepAngle > MAX_SWEEP) sweepAngle = MAX_SWEEP;
        if (sweepAngle < -MAX_SWEEP) sweepAngle = -MAX_SWEEP;
        // INNER_BOUNDS receives the outer circle's square and OUTER_BOUNDS receives the inner
        // circle's square, and the two arcs below use them in that sense.
        INNER_BOUNDS.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        OUTER_BOUNDS.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        Path path = ARC_PATH;
        path.rewind();
        double angle = Math.toRadians(startAngle);
        path.moveTo((float)(centerX + (Math.cos(angle) * innerRadius)), (float)(centerY + (innerRadius * Math.sin(angle))));
        path.lineTo((float)(centerX + (Math.cos(angle) * outerRadius)), (float)(centerY + (outerRadius * Math.sin(angle))));
        // The arc starts exactly where the previous lineTo ended, so arcTo adds no extra
        // connecting segment.
        path.arcTo(INNER_BOUNDS, startAngle, sweepAngle);
        angle = Math.toRadians(startAngle + sweepAngle);
        path.lineTo((float)(centerX + (Math.cos(angle) * innerRadius)), (float)(centerY + (innerRadius * Math.sin(angle))));
        // The negative sweep walks the inner arc back to startAngle, so the outline closes on its
        // starting point.
        path.arcTo(OUTER_BOUNDS, startAngle + sweepAngle, -sweepAngle);
        canvas.drawPath(path, paint);
    }

    public OnMenuStateChangedListener menuStateListener;
    public OnItemSelectedListener itemSelectedListener;

    public FingerMenu(Context context) {
        super(context);
        initialize(context);
    }

    public FingerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FingerMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FingerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * SystemClock.elapsedRealtime() at the last show or non-instant dismiss; getAnimInterpolation
     * measures elapsed time from it.
     */
    public long animStartTime = 0;
    public State state;
    public Interpolator appearInterpolator, dismissInterpolator;
    public int itemHalfSize;
    /**
     * One slot per sector, null until setMenuItem fills it; drawing, tinting, labels and dismiss
     * all skip null slots.
     */
    public MenuItem menuItems[] = new MenuItem[SECTOR_3 + 1];
    /**
     * A disabled sector can still be selected and is highlighted with highlightDisabledColor, but
     * its icon and label are dimmed and dismiss sends no callback for it.
     */
    public boolean menuItemsEnabled[] = {true, true, true, true};
    /**
     * item must be non-null, because its icon is tinted with computeIconColor right away; sector
     * must be between 0 and 3.
     */
    public void setMenuItem(MenuItem item, int sector) {
        menuItems[sector] = item;
        MenuItem.getIcon(item).setColorFilter(computeIconColor(), TintUtils.MODE);
        invalidate();
    }
    public void setMenuItemEnabledState(boolean enabled, int sector) {
        menuItemsEnabled[sector] = enabled;
        invalidate();
    }

    // computed in setTint, except normalColor
    public int
            tintColor,
            normalColor,
            highlightColor,
            highlightDisabledColor,
            centerColor,
            ringColor,
            strokeColor;

    /**
     * Pixel sizes set in initialize: innerRadius is 40dp, outerRadius is 85dp and ringWidth is
     * their 45dp difference. labelOffset is the gap between the ring and the label, and
     * ringStrokeWidth is in raw pixels.
     */
    public float
            labelOffset,
            innerRadius,
            outerRadius,
            ringWidth,
            ringStrokeWidth;

    /**
     * edgeMargin keeps the ring 24dp away from the view edges in show, shadowPadding extends the
     * shadow 200dp past the ring, and slideDistance is how far the sectors travel during the
     * animations.
     */
    public int
            edgeMargin,
            shadowPadding,
            slideDistance;

    public Paint paint;
    public TextPaint labelPaint;
    public Drawable shadowDrawable;

    public void setOnMenuStateChangedListener(OnMenuStateChangedListener listener) {
        this.menuStateListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * In the layout editor this returns before anything is set, leaving the paints null, and
     * dispatchDraw returns early there too. labelPaint must exist before setTint runs, because
     * setTint colours it. menuItems is already allocated by its field initializer at this point,
     * so setTint's icon loop only finds empty slots.
     */
    public final void initialize(Context context) {
        if (isInEditMode()) return;
        state = State.DISMISSED;
        appearInterpolator = new DecelerateInterpolator();
        dismissInterpolator = new DecelerateInterpolator();
        Resources res = context.getResources();
        shadowDrawable = res.getDrawable(Resources2.Drawable2.finger_menu_shadow);
        edgeMargin = AppFiles.dpInt(24);
        shadowPadding = AppFiles.dpInt(200);
        slideDistance = AppFiles.dpInt(200);
        // A 32dp icon square, stored as half its size so drawItemIcon can centre the icon on a
        // point.
        itemHalfSize = AppFiles.dpInt(32) / 2;
        ringStrokeWidth = 7.0f;
        normalColor = 0x77000000;
        float ring = AppFiles.dpFloat(45);
        float inner = AppFiles.dpFloat(40);
        innerRadius = inner;
        outerRadius = inner + ring;
        ringWidth = outerRadius - innerRadius;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(AppFiles.dpFloat(20));
        labelOffset = AppFiles.dpFloat(20);
        setTint(TintUtils.getDefaultColor());
    }

    /**
     * centerX and centerY hold the ring's centre after show has clamped it to the edges, not the
     * raw touch point.
     */
    public int centerX, centerY, selectedIndex = -1;
    /**
     * Top and bottom system-bar insets from onApplyWindowInsets, used by show to keep the menu
     * between the bars.
     */
    public int insetTop = 0, insetBottom = 0;

    /**
     * For a neutral tint the icon is a grey (saturation 0). Otherwise it keeps the tint's hue
     * at saturation 0.4. Value is always 0.8 and alpha is forced opaque.
     */
    public final int computeIconColor() {
        int baseColor = tintColor;
        boolean neutral = TintUtils.isNeutral(baseColor);
        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);
        float satFactor = neutral ? 0.0f : 0.4f;
        float valFactor = 0.8f;
        hsv[1] = satFactor;
        hsv[2] = valFactor;
        return Color.HSVToColor(hsv) | 0xFF000000;
    }

    /**
     * Every shade keeps the tint's hue. highlightColor keeps the tint's saturation at value 0.6.
     * highlightDisabledColor lowers the saturation by 20% and uses value 0.2. centerColor and
     * ringColor share one colour (grey, or saturation 0.4) at value 0.7, with alpha 0xAA and 0x44.
     * strokeColor uses value 0.5 and the label uses 0.85, both opaque. For pure red 0xFFFF0000
     * (hsv 0, 1, 1), highlightColor is 0xAA990000, because value 0.6 gives a red channel of 153.
     */
    @Override
    public void setTint(int color) {
        this.tintColor = color;
        boolean neutral = TintUtils.isNeutral(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float valFactor = 0.6f;
        hsv[2] = valFactor;
        // Masking with 0xFFFFFF removes the alpha that HSVToColor returns, so the fixed alpha byte
        // can be ORed in.
        highlightColor = (Color.HSVToColor(hsv) & 0xFFFFFF) | 0xAA000000;
        // The hsv array keeps the tint's hue throughout; only saturation and value are overwritten
        // step by step, so this line scales the tint's original saturation.
        hsv[1] *= 0.8f;
        valFactor = 0.2f;
        hsv[2] = valFactor;
        highlightDisabledColor = (Color.HSVToColor(hsv) & 0xFFFFFF) | 0xAA000000;
        float satFactor = neutral ? 0.0f : 0.4f;
        valFactor = 0.7f;
        hsv[1] = satFactor;
        hsv[2] = valFactor;
        centerColor = 0xAA000000 | (Color.HSVToColor(hsv) & 0xFFFFFF);
        ringColor = 0x44000000 | (Color.HSVToColor(hsv) & 0xFFFFFF);
        satFactor = neutral ? 0.0f : 0.4f;
        valFactor = 0.5f;
        hsv[1] = satFactor;
        hsv[2] = valFactor;
        strokeColor = Color.HSVToColor(hsv) | 0xFF000000;
        satFactor = neutral ? 0.0f : 0.4f;
        valFactor = 0.85f;
        hsv[1] = satFactor;
        hsv[2] = valFactor;
        labelPaint.setColor(Color.HSVToColor(hsv) | 0xFF000000);
        int iconColor = computeIconColor();
        // Retints icons that are already placed; items added later get the same colour from
        // setMenuItem.
        for (int i = SECTOR_0; i <= SECTOR_3; i++) {
            MenuItem item = menuItems[i];
            if (item != null) {
                MenuItem.getIcon(item).setColorFilter(iconColor, TintUtils.MODE);
            }
        }
        invalidate();
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // insetTop and insetBottom keep their previous values when no system window insets are
        // present. The insets are returned unchanged.
        if(insets.hasSystemWindowInsets()){
            insetTop = insets.getSystemWindowInsetTop();
            insetBottom = insets.getSystemWindowInsetBottom();
        }
        return insets;
    }

    public State getState() {
        return this.state;
    }

    /**
     * Does nothing while detached. When instantly is true, it jumps to DISMISSED, notifies the
     * state listener and never reports an item. Otherwise it starts the DISAPPEARING animation,
     * whose end in dispatchDraw calls onDismissed, and it reports the selected item only if that
     * item is present and enabled. selectedIndex is read first and is cleared to -1 only at the
     * end.
     */
    public void dismiss(boolean instantly) {
        if (getParent() == null) return;
        Log.debug(TAG, "Handle menu close (instantly =  " + instantly + ")");
        if (instantly) {
            state = State.DISMISSED;
            if (menuStateListener != null) menuStateListener.onDismissed();
        } else {
            if (!instantly && itemSelectedListener != null && selectedIndex >= 0) {
                MenuItem item = menuItems[selectedIndex];
                if (item != null && menuItemsEnabled[selectedIndex]) {
                    final int itemId = MenuItem.getItemId(item);
                    // The callback arrives 125 ms later, half of ANIM_DURATION_MS. itemId is
                    // captured now because selectedIndex is reset below.
                    MT.postToUiDelayed(new TaskBody() {
                        @Override
                        public void run() {
                            itemSelectedListener.onItemSelected(itemId);
                        }
                    }, (long)(ANIM_DURATION_MS / 2d));
                }
            }
            state = State.DISAPPEARING;
            animStartTime = SystemClock.elapsedRealtime();
        }
        selectedIndex = -1;
        invalidate();
    }

    /**
     * Ignored when the menu is already SHOWING or the view is detached. From APPEARING or
     * DISAPPEARING it restarts the appear animation at the new point. selectedIndex is left as it
     * is.
     */
    public void show(int x, int y) {
        if (state == State.SHOWING) return;
        if (getParent() == null) return;
        state = State.APPEARING;
        animStartTime = SystemClock.elapsedRealtime();
        centerX = x;
        centerY = y;
        int w = getWidth();
        int h = getHeight();
        int bottom = h - insetBottom;

        int left = (int)(centerX - outerRadius - edgeMargin);
        // The top limit also reserves room for the label drawn above the ring: labelOffset plus
        // the text size.
        int top = (int)(centerY - outerRadius - (edgeMargin + labelOffset + labelPaint.getTextSize()));

        int right = (int)(centerX + outerRadius + edgeMargin);
        int menubottom = (int)(centerY + outerRadius + edgeMargin);

        // Keep the menu and its label inside the visible area
        if (left < 0) {
            // Example at density 1 (outerRadius 85, edgeMargin 24, labelOffset 20, text size 20)
            // with a touch at (50, 100) and insetTop 0. left is -59, so centerX moves to 109. top
            // is 100 - 85 - 64 = -49, so centerY moves to 149.
            centerX = centerX - left;
        }
        if (top < insetTop) {
            centerY = centerY - (top - insetTop);
        }
        // The right and bottom checks run last, so on a view too small for the menu they override
        // the left and top shifts.
        if (right > w) {
            centerX += w - right;
        }
        if (menubottom > bottom) {
            centerY += bottom - menubottom;
        }
        invalidate();
        Log.debug(TAG, "Handle menu open at " + x + "x" + y);
    }

    /**
     * Acts only while SHOWING, so moves during the appear animation select nothing. Any point
     * farther from the centre than innerRadius picks a sector by its angle, with no outer limit,
     * while points inside the hole clear the selection. The view redraws only when the index
     * changes.
     */
    public void updateSelection(int x, int y) {
        if (getParent() == null) return;
        if (state != State.SHOWING) return;
        float dx = (float)centerX - (float)x;
        float dy = (float)centerY - (float)y;
        float dist = (float)Math.sqrt(dx * dx + dy * dy);
        int newIndex;
        if (dist > innerRadius) {
            // 0 degrees points down, 90 right, 180 up, 270 left
            float angle = (float)((Math.atan2(-dx, -dy) / Math.PI) * 180d);
            if (angle < 0) angle += 360f;
            // Each range includes its upper bound. A point up and to the right at 45 degrees, with
            // dx = -30 and dy = 30, gives atan2(30, -30) = 135 and lands in SECTOR_1, not
            // SECTOR_0.
            if (angle <= (180f + 45f) && angle > (180f - 45f)) {
                newIndex = SECTOR_0;
            } else if (angle <= (90f + 45f) && angle > (90f - 45f)) {
                newIndex = SECTOR_1;
            } else if (angle <= 45f || angle > (360f - 45f)) {
                newIndex = SECTOR_2;
            } else if (angle <= (270f + 45f) && angle > (270f - 45f)) {
                newIndex = SECTOR_3;
            } else {
                newIndex = -1;
            }
        } else {
            newIndex = -1;
        }
        if (selectedIndex != newIndex) {
            selectedIndex = newIndex;
            invalidate();
        }
    }

    /**
     * Centres the icon on the ring's midline, innerRadius + ringWidth / 2 from the centre (62.5dp
     * at the default sizes), in the sector's direction. The icon is drawn inside whatever
     * translation dispatchDraw has set.
     */
    public final void drawItemIcon(Canvas canvas, int sector) {
        MenuItem item = menuItems[sector];
        if (item == null) return;
        Drawable icon = MenuItem.getIcon(item);
        int itemx = 0;
        int itemy = 0;
        switch (sector) {
            case SECTOR_0: itemy = (int)(centerY - innerRadius - ringWidth / 2); itemx = centerX;  break;
            case SECTOR_1: itemx = (int)(centerX + innerRadius + ringWidth / 2); itemy = centerY;  break;
            case SECTOR_2: itemy = (int)(centerY + innerRadius + ringWidth / 2); itemx = centerX;  break;
            case SECTOR_3: itemx = (int)(centerX - innerRadius - ringWidth / 2); itemy = centerY;  break;
        }

        // setAlpha changes the icon drawable itself, so the alpha is reassigned on every draw for
        // both states.
        if (menuItemsEnabled[sector]) {
            icon.setAlpha(255);
        } else {
            icon.setAlpha(120);
        }

        int left = itemx - itemHalfSize;
        int right = itemx + itemHalfSize;
        int top = itemy - itemHalfSize;
        int bottom = itemy + itemHalfSize;

        icon.setBounds(left, top, right, bottom);
        icon.draw(canvas);
    }

    /**
     * Returns -1 as an end marker once more than ANIM_DURATION_MS have passed since animStartTime.
     * Otherwise it returns the decelerated fraction: 125 ms gives t = 0.5 and 1 - (1 - 0.5)^2 =
     * 0.75.
     */
    private float getAnimInterpolation() {
        long ctime = SystemClock.elapsedRealtime();
        long delta = ctime - animStartTime;
        float fract = (float)delta / ANIM_DURATION_MS;
        if (fract > 1d) {
            return -1;
        } else {
            if (state == State.APPEARING) {
                return appearInterpolator.getInterpolation(fract);
            } else {
                return dismissInterpolator.getInterpolation(fract);
            }
        }
    }

    /**
     * Draws the menu and also drives the state machine. During APPEARING or DISAPPEARING it calls
     * invalidate on every frame to keep the animation running. On the frame where the
     * interpolation returns -1, it finishes the state and notifies the listener, and one more
     * invalidate follows. While animating, everything is drawn into an alpha layer and each sector
     * is shifted outward by slide along its own axis.
     */
    @Override
    public void dispatchDraw(Canvas canvas2d) {
        if (isInEditMode()) return;

        float anim = getAnimInterpolation();
        boolean inanim = false, intro = true;
        if (state == State.APPEARING || state == State.DISAPPEARING) {
            inanim = true;
            if (anim < 0) {
                if (state == State.APPEARING) {
                    state = State.SHOWING;
                    if (menuStateListener != null) menuStateListener.onShown();
                } else
                if (state == State.DISAPPEARING) {
                    state = State.DISMISSED;
                    if (menuStateListener != null) menuStateListener.onDismissed();
                }
                Log.debug(TAG, "Animation end");
                inanim = false;
                intro = false;
            } else if (state == State.APPEARING) {
                intro = true;
            } else {
                intro = false;
            }
            invalidate();
        }

        // Nothing is drawn once DISMISSED, including the frame that has just finished the dismiss
        // animation.
        if (state == State.DISMISSED) return;

        float outerRadius = this.outerRadius;
        float innerRadius = this.innerRadius;

        if (inanim) {
            // The layer alpha follows the animation: 255 * anim when appearing and 255 * (1 -
            // anim) when disappearing. At 125 ms into appearing that is (int) 191.25 = 191.
            canvas2d.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int)(255f * (intro ? anim : (1f - anim))), Canvas.ALL_SAVE_FLAG);
        }
        // The shadow is drawn inside the layer, so it fades, but outside any translation, so it
        // does not slide.
        shadowDrawable.setBounds(
                (int)(centerX - outerRadius - shadowPadding),
                (int)(centerY - outerRadius - shadowPadding),
                (int)(centerX + outerRadius + shadowPadding),
                (int)(centerY + outerRadius + shadowPadding));
        shadowDrawable.draw(canvas2d);
        Paint paint2d = paint;
        // Both the selection highlight and the label are suppressed while animating.
        int selectedIndexCopy = inanim ? -1 : selectedIndex;
        paint2d.setStyle(Paint.Style.FILL);
        float slide;
        if (inanim) {
            // When appearing, the sectors start slideDistance (200dp) out and move in; when
            // disappearing, they move out. At anim 0.75 the offset is 200dp * 0.25 = 50dp.
            float slideFraction = intro ? (1f - anim) : anim;
            slide = slideDistance * slideFraction;
        } else {
            slide = 0;
        }
        if (inanim) {
            // Each sector gets its own save and translate, popped before the next one: the top
            // moves up, the right moves right, the bottom moves down and the left moves left. The
            // outline pass below repeats the same translations.
            canvas2d.save();
            canvas2d.translate(0.0f, -slide);
        }
        // A selected enabled sector uses highlightColor, a selected disabled sector uses
        // highlightDisabledColor, and every other sector uses the fixed normalColor.
        paint2d.setColor(selectedIndexCopy == SECTOR_0 ? (menuItemsEnabled[SECTOR_0] ? highlightColor : highlightDisabledColor) : normalColor);
        drawSector(canvas2d, centerX, centerY, innerRadius, outerRadius, ANGLE_TOP_LEFT, 90, paint2d);
        drawItemIcon(canvas2d, SECTOR_0);
        if (inanim) {
            canvas2d.restore();
            canvas2d.save();
            canvas2d.translate(slide, 0.0f);
        }
        paint2d.setColor(selectedIndexCopy == SECTOR_1 ? (menuItemsEnabled[SECTOR_1] ? highlightColor : highlightDisabledColor) : normalColor);
        drawSector(canvas2d, centerX, centerY, innerRadius, outerRadius, ANGLE_TOP_RIGHT, 90, paint2d);
        drawItemIcon(canvas2d, SECTOR_1);
        if (inanim) {
            canvas2d.restore();
            canvas2d.save();
            canvas2d.translate(0.0f, slide);
        }
        paint2d.setColor(selectedIndexCopy == SECTOR_2 ? (menuItemsEnabled[SECTOR_2] ? highlightColor : highlightDisabledColor) : normalColor);
        drawSector(canvas2d, centerX, centerY, innerRadius, outerRadius, ANGLE_BOTTOM_RIGHT, 90, paint2d);
        drawItemIcon(canvas2d, SECTOR_2);
        if (inanim) {
            canvas2d.restore();
            canvas2d.save();
            canvas2d.translate(-slide, 0.0f);
        }
        paint2d.setColor(selectedIndexCopy == SECTOR_3 ? (menuItemsEnabled[SECTOR_3] ? highlightColor : highlightDisabledColor) : normalColor);
        drawSector(canvas2d, centerX, centerY, innerRadius, outerRadius, ANGLE_BOTTOM_LEFT, 90, paint2d);
        drawItemIcon(canvas2d, SECTOR_3);
        // The second pass outlines the same four sectors with a hairline (stroke width 0) in
        // strokeColor.
        paint2d.setStyle(Paint.Style.STROKE);
        paint2d.setStrokeWidth(0f);
        paint2d.setColor(strokeColor);
        if (inanim) {
            canvas2d.restore();
            canvas2d.save();
            canvas2d.translate(0.0f, -slide);
        }
        drawSector(canvas2d, centerX, centerY, innerRadius, outerRadius, ANGLE_TOP_LEFT, 90, paint2d);
        String title = null;
        if (selectedIndexCopy >= 0) {
            MenuItem item = menuItems[selectedIndexCopy];
            if (item != null) {
                title = MenuItem.getLabel(item);
            }
        }
        if (title != null) {
            float textWidth = labelPaint.measureText(title);
            // This overwrites labelPaint's alpha; the next setTint restores an opaque colour.
            labelPaint.setAlpha(menuItemsEnabled[selectedIndexCopy] ? 255 : 140);
            // The label is centred on the ring and placed so the text's descent ends labelOffset
            // above the outer circle. It is drawn under the top sector's translation, so it slides
            // with that sector.
            canvas2d.drawText(title, centerX - textWidth / 2.0f, centerY - outerRadius - labelOffset - labelPaint.descent(), labelPaint);
        }
        if (inanim) {
            canvas2d.restore();
            canvas2d.save();
            canvas2d.translate(slide, 0.0f);
        }
        drawSector(canvas2d, centerX, centerY, innerRadius, outerRadius, ANGLE_TOP_RIGHT, 90, paint2d);
        if (inanim) {
            canvas2d.restore();
            canvas2d.save();
            canvas2d.translate(0.0f, slide);
        }
        drawSector(canvas2d, centerX, centerY, innerRadius, outerRadius, ANGLE_BOTTOM_RIGHT, 90, paint2d);
        if (inanim) {
            canvas2d.restore();
            canvas2d.save();
            canvas2d.translate(-slide, 0.0f);
        }
        drawSector(canvas2d, centerX, centerY, innerRadius, outerRadius, ANGLE_BOTTOM_LEFT, 90, paint2d);
        if (inanim) {
            canvas2d.restore();
        }
        // The ring is drawn after the last restore, so it is not translated; instead its radius
        // grows by slide, following the sectors outward.
        float ringRad = outerRadius;
        if (inanim) {
            ringRad += slide;
        }
        // The same circle is drawn twice: first as a 7px band in ringColor, then as a hairline in
        // centerColor on top of it.
        paint2d.setStrokeWidth(ringStrokeWidth);
        paint2d.setColor(ringColor);
        canvas2d.drawCircle(centerX, centerY, ringRad, paint2d);
        paint2d.setStrokeWidth(0f);
        paint2d.setColor(centerColor);
        canvas2d.drawCircle(centerX, centerY, ringRad, paint2d);
        // Pops the alpha layer, the only save still open at this point.
        if (inanim) {
            canvas2d.restore();
        }
    }

}
