/*
 * A TextView drawn through a SCREEN-blended layer, with EchoLayout.drawBlurrerLayer applied using
 * a SRC_ATOP mode. It uses the system default typeface and subpixel text instead of an asset font.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GlassTextViewNorm extends TextView {

    private Paint mBackPaint = new Paint();
    private PorterDuffXfermode mXfermode;

    public GlassTextViewNorm(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        getPaint().setSubpixelText(true);

        // Outside edit mode the typeface is set to Typeface.DEFAULT, replacing any typeface that
        // super applied from XML attributes.
        if (!isInEditMode()) {
            setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Matches the attribute constructor for views built in code.
     */
    public GlassTextViewNorm(Context context) {
        super(context);
        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        getPaint().setSubpixelText(true);

        if (!isInEditMode()) {
            setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(),
                canvas.getHeight(), mBackPaint, Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);

        // Runs after the text is drawn into the layer and before restoreToCount merges it.
        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        canvas.restoreToCount(saveCount);
    }

}
