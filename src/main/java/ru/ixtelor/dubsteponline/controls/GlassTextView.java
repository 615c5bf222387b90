/*
 * A TextView drawn through a SCREEN-blended offscreen layer, with EchoLayout.drawBlurrerLayer run
 * using a SRC_ATOP mode after the text. Both constructors enable subpixel text and load roboto.ttf
 * from assets.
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

public class GlassTextView extends TextView {

    private Paint mBackPaint = new Paint();
    private PorterDuffXfermode mXfermode;

    public GlassTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        getPaint().setSubpixelText(true);

        // In the layout editor's edit mode the asset is not loaded and TextView keeps its default
        // typeface.
        if (!isInEditMode()) {
            // Each instance loads its own Typeface from the asset.
            setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto.ttf"));
        }
    }

    /**
     * Mirror of the attribute constructor for views built in code; keep the two in step.
     */
    public GlassTextView(Context context) {
        super(context);
        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        getPaint().setSubpixelText(true);

        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto.ttf"));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(),
                canvas.getHeight(), mBackPaint, Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);

        // Runs after the text is in the layer, before the layer is merged with SCREEN.
        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        canvas.restoreToCount(saveCount);
    }

}
