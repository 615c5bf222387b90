/*
 * A SeekBar that replaces its progress drawable with a hand-drawn ruler: 29 tick marks and a
 * horizontal line, bright up to the current progress and dim after it. The ruler is inset on both
 * sides by half the width of the eq_line_bulb drawable. The translation is undone before the
 * SeekBar does its own drawing. Everything sits in a SCREEN-blended layer, and
 * EchoLayout.drawBlurrerLayer runs with a SRC_ATOP mode before the layer is merged back.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import ru.ixtelor.dubsteponline.R;

public class GlassSeekBar extends SeekBar {

    private Paint mBackPaint = new Paint();
    private Paint mBackPaint2 = new Paint();
    private PorterDuffXfermode mXfermode;
    private Paint mLinePaint = new Paint();
    private int mPadd;

    public GlassSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        mBackPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        // Removes the built-in progress track so only the drawn ruler shows.
        setProgressDrawable(null);

        Drawable bulb = context.getResources().getDrawable(R.drawable.eq_line_bulb);
        // Half the intrinsic width of the bulb drawable, e.g. 24px wide gives 12. Before Honeycomb
        // it is halved again, to 6, and lines are not anti-aliased.
        mPadd = bulb.getIntrinsicWidth()/2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mLinePaint.setAntiAlias(true);
        } else {
            mPadd = mPadd/2;
        }
        mLinePaint.setColor(0xFFFFFFFF);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.saveLayer(0.0f, 0.0f, canvas.getWidth(),
                canvas.getHeight(), mBackPaint, Canvas.ALL_SAVE_FLAG);

        int padd_left  = mPadd;
        int padd_right = mPadd;
        int tickSaveCount = canvas.save();
        canvas.translate(padd_left, 0);

        // Width left for the ruler after both insets; a 304px view with 12px insets leaves 280.
        int width = getWidth() - padd_left - padd_right;
        int height = getHeight();
        int midY = height/2;

        Paint p = mLinePaint;

        // A stroke width of 0 draws hairlines, one pixel wide whatever the transform.
        p.setStrokeWidth(0.0f);

        // 28 gaps give 29 ticks, indexed 0 to 28; the middle is 14 and the quarters are 7 and 21.
        int lines = 28;
        int midTick = lines/2;
        int quarterTick = lines/4;
        int threeQuarterTick = midTick+quarterTick;

        // Tick marks: tallest at the ends, then middle, then quarters, short ones elsewhere
        float scale = ((float)width/lines);
        // Integer pixel offset of the progress. 50 of 100 on a 280px ruler gives 140, and with a
        // scale of 10, ticks 0 to 13 are bright and 14 onward are dim.
        int progress = width*getProgress()/getMax();
        for (int a = 0; a <= lines; a++) {
            float x = a*scale;
            if (x >= progress) {
                p.setColor(0x55FFFFFF);
            } else {
                p.setColor(0xFFFFFFFF);
            }
            int h, y;
            // All ticks are centred on midY; every tick but the two ends snaps to a whole pixel.
            if (a == midTick) {
                // At height 60 (midY 30) the ticks are 15 here, 10 at the quarters, 20 at the ends
                // and 6 elsewhere. h/2 is integer division, so a 15px tick spans 23 to 38.
                h = height/4;
                y = midY-h/2;
                x = (int)x;
            } else if (a == quarterTick || a == threeQuarterTick) {
                h = height/6;
                y = midY-h/2;
                x = (int)x;
            } else if (a == 0 || a == lines) {
                h = height/3;
                y = midY-h/2;
            } else {
                h = height/10;
                y = midY-h/2;
                x = (int)x;
            }
            canvas.drawLine(x, y, x, y+h, p);
        }

        p.setColor(0x55FFFFFF);
        // Dim full-width base line first, then the bright part drawn over it up to progress.
        canvas.drawLine(0, midY, width, midY, p);

        p.setColor(0xFFFFFFFF);
        canvas.drawLine(0, midY, progress, midY, p);

        // Undoes the translate so the SeekBar draws in its own coordinates.
        canvas.restoreToCount(tickSaveCount);

        super.draw(canvas);

        EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);

        canvas.restoreToCount(saveCount);
    }
}
