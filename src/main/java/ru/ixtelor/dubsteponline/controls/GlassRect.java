/*
 * A plain view that draws only what EchoLayout.drawBlurrerLayer produces, inside a layer merged at
 * half opacity.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class GlassRect extends View {

    private Paint mPaint;
    private Paint mLinePaint = new Paint();

    public GlassRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        mPaint = new Paint();
        mPaint.setColor(0xAAFFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // Alpha 128 of 255 makes the whole layer about 50% opaque when it is restored.
        canvas.saveLayerAlpha(0.0f, 0.0f, getWidth(),
                getHeight(), 128, Canvas.ALL_SAVE_FLAG);

        EchoLayout.drawBlurrerLayer(this, canvas);

        // super.draw is never called, so no background or other View drawing appears.
        canvas.restore();
    }

}
