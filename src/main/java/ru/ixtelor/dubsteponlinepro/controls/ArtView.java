/*
 * Draws one drawable centered and scaled to fit inside the view with its aspect ratio kept,
 * optionally surrounded by a frame drawable whose padding insets the art. When there is no
 * drawable it fills the view with translucent green instead. Additive blending is applied by
 * rendering the view into a hardware layer composited with an ADD transfer mode.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import ru.ixtelor.dubsteponlinepro.R;

public class ArtView extends View
{
    private Drawable art;
    private Drawable frameDrawable;
    private Paint blendPaint;
    private boolean hasFrame;
    /**
     * Frame padding, read once from the frame drawable in the constructor.
     */
    private Rect padding = new Rect();

    public ArtView(Context context)
    {
        super(context);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        this.blendPaint = paint;
        this.frameDrawable = context.getResources().getDrawable(R.drawable.whiteframe);
        this.frameDrawable.getPadding(this.padding);
    }

    public Drawable getArt()
    {
        return this.art;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the size carried by each spec whatever its mode, so the view fills whatever space
        // the parent offers.
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        if (this.art == null)
        {
            canvas.drawColor(0x7700FF00);
            return;
        }

        int artWidth = this.art.getIntrinsicWidth();
        int artHeight = this.art.getIntrinsicHeight();
        int canvasWidth = this.getWidth();
        int canvasHeight = this.getHeight();
        int finalWidth = 0;
        int finalHeight = 0;
        float canvasAspect = (float) canvasWidth / (float) canvasHeight;
        float artAspect = (float) artWidth / (float) artHeight;

        // Fit inside: a view wider in aspect than the art matches heights, otherwise widths. For
        // example, a 1000x500 view with 300x300 art gives 500x500 drawn at left 250, top 0.
        if (canvasAspect > artAspect)
        {
            finalWidth = (int) ((float) artWidth * ((float) canvasHeight / (float) artHeight));
            finalHeight = (int) ((float) artHeight * ((float) canvasHeight / (float) artHeight));
        }
        else if (canvasAspect <= artAspect)
        {
            finalWidth = (int) ((float) artWidth * ((float) canvasWidth / (float) artWidth));
            finalHeight = (int) ((float) artHeight * ((float) canvasWidth / (float) artWidth));
        }

        // Framed art fills the frame's area minus the frame's padding on each side.
        int contentWidth = finalWidth - this.padding.left - this.padding.right;
        int contentHeight = finalHeight - this.padding.top - this.padding.bottom;
        int left = (canvasWidth - finalWidth) / 2;
        int top = (canvasHeight - finalHeight) / 2;
        canvas.save();
        canvas.translate((float) left, (float) top);

        if (this.hasFrame)
        {
            this.frameDrawable.setBounds(0, 0, finalWidth, finalHeight);
            this.frameDrawable.draw(canvas);
            canvas.translate((float) this.padding.left, (float) this.padding.top);
            this.art.setBounds(0, 0, contentWidth, contentHeight);
        }
        else
        {
            this.art.setBounds(0, 0, finalWidth, finalHeight);
        }

        this.art.draw(canvas);
        canvas.restore();
    }

    public void setAdditiveBlending(boolean blending)
    {
        // With the ADD paint the layer's pixels are added onto what lies below; null brings back
        // normal compositing, though a hardware layer is still used.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, blending ? this.blendPaint : null);
    }

    /**
     * Wraps the bitmap with this view's resources, which set the drawable's target density.
     */
    public void setArt(Bitmap bitmap, boolean hasFrame)
    {
        this.setArt(new BitmapDrawable(this.getResources(), bitmap), hasFrame);
    }

    public void setArt(Drawable drawable, boolean hasFrame)
    {
        this.art = drawable;
        this.hasFrame = hasFrame;
        // Only a redraw is scheduled; no new layout is requested because measurement ignores the
        // content.
        this.invalidate();
    }
}
