/*
 * An ImageButton that animates a white rounded fill while pressed, like the outlined glass button,
 * but draws its own background and image inside the SCREEN-blended layer. That drawing happens
 * before EchoLayout.drawBlurrerLayer runs with a SRC_ATOP mode. There is no stroke, and everything
 * the view paints is merged back in one blended pass when the layer is restored.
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

public class GlassImageButtonA extends ImageButton {

    private Paint mBackPaint = new Paint();
    private Paint mBackPaint2 = new Paint();
    private PorterDuffXfermode mXfermode;
    private RectF mBorderRect = new RectF();
    private float mBorderRound;
    private int mFillAlpha;
    private Paint mBorderPaint;
    private boolean mPressed;

    public GlassImageButtonA(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 5dp corner radius converted to pixels.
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

        mBorderRect.set(0, 0, getWidth(), getHeight());

        mPressed = isPressed();
        // While pressed, the alpha rises by 25 a frame from 0 to 175, then 200 clamps to 190 and
        // the invalidate chain stops. After release it falls back to 0 the same way.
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
        mBorderPaint.setColor(0xffffff | (mFillAlpha << 24));
        mBorderPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(mBorderRect, mBorderRound, mBorderRound, mBorderPaint);

        // Called inside the layer, so the background and image are blended with SCREEN together
        // with the fill, and are already present when drawBlurrerLayer runs.
        super.draw(canvas);

        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        // Restores the layer and merges it using mBackPaint's SCREEN mode.
        canvas.restoreToCount(saveCount);
    }
}
