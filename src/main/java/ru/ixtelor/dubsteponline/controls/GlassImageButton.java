/*
 * An ImageButton that draws a white rounded fill, which fades in over several frames while pressed
 * and out after release, plus a one-pixel white outline, all inside a SCREEN-blended offscreen
 * layer. After the shapes, EchoLayout.drawBlurrerLayer runs with a SRC_ATOP mode and the layer is
 * merged back. Only then does the ImageButton draw its background and image on top.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

import ru.ixtelor.dubsteponline.R;

public class GlassImageButton extends ImageButton {

    private Paint mBackPaint = new Paint();
    private Paint mBackPaint2 = new Paint();
    private PorterDuffXfermode mXfermode;
    private RectF mBorderRect = new RectF();
    private float mBorderRound;
    /**
     * Fill opacity carried between frames, 0 to 190.
     */
    private int mFillAlpha;
    private Paint mBorderPaint;
    private boolean mPressed;

    public GlassImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBorderRound = 5.0f * context.getResources().getDisplayMetrics().density;

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStrokeWidth(1.0f);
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

        // Reset on every draw because the outline step below shrinks this rect in place.
        mBorderRect.set(0, 0, getWidth(), getHeight());

        mPressed = isPressed();
        // The alpha moves in steps of 25 with an invalidate between them, and the clamped step
        // does not invalidate. On release from 190 it goes 165, 140, ... 15, then -10 clamps to 0,
        // eight frames in all.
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
        // White with the current alpha in the top byte; at 0 the fill is invisible.
        mBorderPaint.setColor(0xffffff | (mFillAlpha << 24));
        mBorderPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(mBorderRect, mBorderRound, mBorderRound, mBorderPaint);

        // Inset the rect by half the stroke so the border stays inside the view
        mBorderPaint.setColor(0xffffffff);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        final float borderInset = mBorderPaint.getStrokeWidth()/2.0f;
        // With the 1px stroke the inset is 0.5, so a 100px-wide view gets an outline from 0.5 to
        // 99.5.
        mBorderRect.left   += borderInset;
        mBorderRect.top    += borderInset;
        mBorderRect.right  -= borderInset;
        mBorderRect.bottom -= borderInset;
        canvas.drawRoundRect(mBorderRect, mBorderRound, mBorderRound, mBorderPaint);

        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        canvas.restoreToCount(saveCount);

        // The ImageButton's own background and image land outside the blended layer.
        super.draw(canvas);
    }
}
