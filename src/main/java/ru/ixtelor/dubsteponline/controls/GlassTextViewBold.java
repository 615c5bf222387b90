/*
 * A TextView like the regular glass text, but bold: the paint is set to fake bold and the
 * roboto.ttf asset is wrapped as a BOLD typeface. Drawing goes into a SCREEN-blended layer, and
 * EchoLayout.drawBlurrerLayer is applied with a SRC_ATOP mode before merging.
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

public class GlassTextViewBold extends TextView {

    private Paint mBackPaint = new Paint();
    private PorterDuffXfermode mXfermode;

    public GlassTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        // Fake bold thickens strokes in the paint. It applies on top of the bold style, and also
        // in edit mode, where the asset font is not loaded.
        getPaint().setFakeBoldText(true);
        if (!isInEditMode()) {
            Typeface roboto = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
            // Typeface.create with BOLD derives a bold style from the loaded font.
            setTypeface(Typeface.create(roboto, Typeface.BOLD));
        }
    }

    /**
     * Same setup as the attribute constructor; changes must be made in both.
     */
    public GlassTextViewBold(Context context) {
        super(context);
        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        getPaint().setFakeBoldText(true);
        if (!isInEditMode()) {
            Typeface roboto = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
            setTypeface(Typeface.create(roboto, Typeface.BOLD));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(),
                canvas.getHeight(), mBackPaint, Canvas.ALL_SAVE_FLAG);

        super.draw(canvas);

        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        canvas.restoreToCount(saveCount);
    }

}
