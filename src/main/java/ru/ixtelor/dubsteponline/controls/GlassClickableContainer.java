/*
 * A LinearLayout with a glass-button background that fades in a white rounded fill over a few
 * frames while pressed and fades it out after release. Each draw opens a SCREEN-blended offscreen
 * layer, paints the fill, runs EchoLayout.drawBlurrerLayer with a SRC_ATOP mode, and merges the
 * layer back. Only then does the layout draw its background and children on top.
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

public class GlassClickableContainer extends LinearLayout {

    private Paint mBackPaint = new Paint();
    private Paint mBackPaint2 = new Paint();
    private PorterDuffXfermode mXfermode;
    private RectF mBorderRect = new RectF();
    private float mBorderRound;
    /**
     * Current fill opacity, 0 to 190, stepped by 25 on each draw; it carries the animation from
     * one frame to the next.
     */
    private int mFillAlpha;
    private Paint mBorderPaint;
    private boolean mPressed;

    public GlassClickableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Corner radius of 5dp in pixels, e.g. 10px at density 2.0.
        mBorderRound = 5.0f * context.getResources().getDisplayMetrics().density;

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

        mPressed = isPressed();
        // Each frame moves the alpha 25 toward its target and calls invalidate to ask for another
        // frame. The step that gets clamped skips invalidate, so the animation stops there.
        // Pressed from 0 it goes 25, 50, ... 175, then 200 clamps to 190.
        if (mPressed && mFillAlpha < 190) {
            mFillAlpha += 25;
            if (mFillAlpha > 190) {
                mFillAlpha = 190;
            } else {
                invalidate();
            }
        } else if (!mPressed && mFillAlpha > 0) {
            mFillAlpha -= 25;
            if (mFillAlpha < 0) {
                mFillAlpha = 0;
            } else {
                invalidate();
            }
        }
        // Keeps the RGB white and puts the alpha in the top byte, e.g. 190 gives 0xBEFFFFFF.
        mBorderPaint.setColor(0xffffff | (mFillAlpha << 24));
        mBorderPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(mBorderRect, mBorderRound, mBorderRound, mBorderPaint);

        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        canvas.restoreToCount(saveCount);

        // Drawn after the layer is restored, so the background and children are not part of the
        // SCREEN composite.
        super.draw(canvas);
    }
}
