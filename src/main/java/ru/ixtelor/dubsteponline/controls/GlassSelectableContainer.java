/*
 * A LinearLayout with a glass-button background that fades in a white square-cornered fill while
 * pressed, up to full opacity, and fades it out after release. The fill and
 * EchoLayout.drawBlurrerLayer, run with a SRC_ATOP mode, go into a SCREEN-blended layer. After
 * that layer is merged, the layout draws its background and children on top. Both constructors
 * repeat the same setup, so a change to one must be made in the other.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.ixtelor.dubsteponline.R;

public class GlassSelectableContainer extends LinearLayout {

    private Paint mBackPaint = new Paint();
    private Paint mBackPaint2 = new Paint();
    private PorterDuffXfermode mXfermode;
    private RectF mBorderRect = new RectF();
    /**
     * Fill opacity kept between frames, 0 to 255.
     */
    private int mFillAlpha;
    private Paint mBorderPaint;

    /**
     * Used when there are no attributes; the setup matches the two-argument constructor.
     */
    public GlassSelectableContainer(Context context) {
        super(context);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStrokeWidth(2.0f);
        mBorderPaint.setColor(0xFFFFFFFF);

        setBackgroundResource(R.drawable.btn_glass);
        setClickable(true);

        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        mBackPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        setPadding(0, 0, 0, 0);
    }

    public GlassSelectableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStrokeWidth(2.0f);
        mBorderPaint.setColor(0xFFFFFFFF);

        setBackgroundResource(R.drawable.btn_glass);
        setClickable(true);

        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        mBackPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        setPadding(0, 0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(),
                canvas.getHeight(), mBackPaint, Canvas.ALL_SAVE_FLAG);

        mBorderRect.set(0, 0, getWidth(), getHeight());

        // Pressed from 0, the alpha rises 25 a frame up to 250, then 275 clamps to 255 with no
        // further invalidate, eleven frames in all. Released, it falls from 255 to 5, then -20
        // clamps to 0.
        if (isPressed() && mFillAlpha < 255) {
            mFillAlpha += 25;
            if (mFillAlpha > 255) {
                mFillAlpha = 255;
            } else {
                invalidate();
            }
        } else if (!isPressed() && mFillAlpha > 0) {
            mFillAlpha -= 25;
            if (mFillAlpha < 0) {
                mFillAlpha = 0;
            } else {
                invalidate();
            }
        }
        // At 255 the shift sets the sign bit, giving 0xFFFFFFFF, opaque white.
        mBorderPaint.setColor(0xffffff | (mFillAlpha << 24));
        mBorderPaint.setStyle(Paint.Style.FILL);
        // A plain rect, so this fill has square corners.
        canvas.drawRect(mBorderRect, mBorderPaint);

        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        canvas.restoreToCount(saveCount);

        // Children and background draw outside the blended layer.
        super.draw(canvas);
    }
}
