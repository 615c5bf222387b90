/*
 * A RadioButton drawn into a SCREEN-blended offscreen layer. EchoLayout.drawBlurrerLayer is
 * applied with a SRC_ATOP mode after the button's own drawing and before the layer is merged back.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class GlassRadioButton extends RadioButton {

    private Paint mBackPaint = new Paint();
    private PorterDuffXfermode mXfermode;

    public GlassRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(),
                canvas.getHeight(), mBackPaint, Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);

        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        // Must use the count from saveLayer, so the layer is merged and any saves made after it
        // are popped too.
        canvas.restoreToCount(saveCount);
    }
}
