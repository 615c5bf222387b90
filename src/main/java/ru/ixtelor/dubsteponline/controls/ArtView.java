/*
 * Holds one drawable and an optional shadow frame and draws them scaled to fit the view. setArt
 * stores the drawable and the framing flag and requests a redraw. dispatchDraw recomputes the
 * fitted size on every draw. setAdditiveBlending switches the view to a hardware layer that
 * composites with additive blending.
 */
package ru.ixtelor.dubsteponline.controls;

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

import unnamed.Resources2;

/**
 * Fits the drawable inside the view, keeps its aspect ratio and centres it. When framed is set,
 * the art is drawn inset inside the shadow frame.
 */
public class ArtView extends View {
	public Drawable art, shadow;
	public Rect padding;
	public Paint blendPaint;
	public boolean framed;

	public void setArt(Bitmap bitmap, boolean framed) {
		setArt(new BitmapDrawable(getResources(), bitmap), framed);
	}

	public void setArt(Drawable drawable, boolean framed) {
		art = drawable;
		this.framed = framed;
		this.invalidate();
	}

	public ArtView(Context context) {
		super(context);
		padding = new Rect();
		blendPaint = new Paint();
		blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		shadow = context.getResources().getDrawable(Resources2.Drawable2.img_art_shadow);
		// getPadding fills padding with the shadow's insets, and dispatchDraw uses them to place
		// framed art inside the shadow.
		shadow.getPadding(padding);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (art == null) {
			// With no art, the view is filled with translucent green.
			canvas.drawColor(0x7700FF00);
			return;
		}
		int w = art.getIntrinsicWidth(), h = art.getIntrinsicHeight();
		int newW, newH;
		int myW = this.getWidth(), myH = this.getHeight();

		// Example: a 400x200 view and a 100x100 drawable give 2 > 1, so the scale is 200/100. The
		// art is 200x200, centred with dx 100 and dy 0.
		if ((float) myW / myH > (float) w / h) {
			float scale = (float) myH / h;
			newW = (int) (w * scale);
			newH = (int) (h * scale);
		} else if ((float) myW / myH <= (float) w / h) {
			float scale = (float) myW / w;
			newW = (int) (w * scale);
			newH = (int) (h * scale);
		} else {
			// This branch is reached only when a ratio is NaN, such as 0/0 from a zero-sized view,
			// because then both comparisons are false.
			newW = 0;
			newH = 0;
		}

		// The inner size goes negative if the fitted size is smaller than the shadow's padding.
		int newInnerW = newW - padding.left - padding.right;
		int newInnerH = newH - padding.top - padding.bottom;
		int dx = (myW - newW) / 2;
		int dy = (myH - newH) / 2;
		canvas.save();
		canvas.translate(dx, dy);

		if (framed) {
			shadow.setBounds(0, 0, newW, newH);
			shadow.draw(canvas);

			canvas.translate(padding.left, padding.top);
			art.setBounds(0, 0, newInnerW, newInnerH);
			art.draw(canvas);
		} else {
			art.setBounds(0, 0, newW, newH);
			art.draw(canvas);
		}

		canvas.restore();
	}

	public Drawable getArt() {
		return art;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes whatever size the parent offers and ignores the measure mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void setAdditiveBlending(boolean additive) {
		// A null paint removes the additive mode but keeps the hardware layer.
		this.setLayerType(LAYER_TYPE_HARDWARE, additive ? blendPaint : null);
	}
}
