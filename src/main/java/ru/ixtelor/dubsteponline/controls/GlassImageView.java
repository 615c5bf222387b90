/*
 * An ImageView whose whole normal drawing goes into an offscreen layer that is merged back with
 * SCREEN blending. The view draws first, then EchoLayout.drawBlurrerLayer runs with a SRC_ATOP
 * mode on the same layer before it is restored.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlassImageView extends ImageView {

    private Paint mBackPaint = new Paint();
    private Paint mBackPaint2 = new Paint();
    private PorterDuffXfermode mXfermode;

    public GlassImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        mBackPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        setPadding(0, 0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        // The layer spans the canvas bounds, not just the view's, and is merged back with SCREEN
        // on restore.
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(),
                canvas.getHeight(), mBackPaint, Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);

        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        canvas.restoreToCount(saveCount);
    }
}
