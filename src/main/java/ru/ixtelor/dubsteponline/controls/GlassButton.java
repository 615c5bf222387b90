/*
 * Button that draws a rounded translucent white fill, a white 1 px border, its own background and
 * text, and then the blurred backdrop from EchoLayout. All of this happens inside an offscreen
 * layer composited with SCREEN mode. The fill alpha moves toward 128 while the button is pressed
 * and back to 0 when released, in steps of 25. While a step is still due, draw calls invalidate,
 * so each frame schedules the next one.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import ru.ixtelor.dubsteponline.R;

public class GlassButton extends Button {
	
	/* FIELDS */
	private Paint mBorderPaint;
	private RectF mBorderRect;
	private float mBorderRound;
	private boolean mPressed;
	private int mFillAlpha;
	
	private Paint mBackPaint, mBackPaint2;
	private PorterDuffXfermode mXfermode;
	
	
	/* METHODS */	
	
	
	public GlassButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mBorderRect = new RectF();
		
		mBackPaint = new Paint();
		mBackPaint2 = new Paint();
		
		// A corner radius of 5 dp, converted to pixels.
		mBorderRound = 5 * context.getResources().getDisplayMetrics().density;
		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStrokeWidth(1);
		mBorderPaint.setColor(Color.WHITE);
		
		setBackgroundResource(R.drawable.btn_glass);
		setClickable(true);
		
		// The layer drawn in draw is composited onto the window with SCREEN, which can only
		// brighten what lies underneath.
		mBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));		
		mBackPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		
		setPadding(0, 0, 0, 0);
		
		if (!isInEditMode()) {
			Typeface t = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
			setTypeface(Typeface.create(t, Typeface.BOLD));
		}
		
	} 
	
	
	@Override
	public void draw(Canvas canvas) {
		
		// Everything up to restoreToCount is drawn into this layer, so the blur can later be
		// masked by what the layer already holds.
		int save = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mBackPaint, Canvas.ALL_SAVE_FLAG);		
		
		mBorderRect.set(0, 0, getWidth(), getHeight());
		mPressed = isPressed();		
		
		// Example of a press starting from 0: 25, 50, 75, 100, 125, then 150 is clamped to 128 and
		// invalidation stops. Releasing gives 103, 78, 53, 28, 3, then 0.
		if (mPressed && mFillAlpha < 128) {
			mFillAlpha += 25;
			
			if (mFillAlpha > 128)
				mFillAlpha = 128;
			else
				invalidate();
		} else
		if (!mPressed && mFillAlpha > 0) {
			mFillAlpha -= 25;	
			
			if (mFillAlpha < 0)
				mFillAlpha = 0;
			else
				invalidate();
		}
		
		//fill
		mBorderPaint.setColor(0x00ffffff | mFillAlpha << 24);
		// The alpha value goes into the top byte of the colour; the low 24 bits stay white.
		mBorderPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(mBorderRect, mBorderRound, mBorderRound, mBorderPaint);
		
		//border
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		
		// Moving each edge in by half the stroke width keeps the 1 px border fully inside the
		// view.
		float border_inset = mBorderPaint.getStrokeWidth() / 2.0f;
		
		mBorderRect.left += border_inset;
		mBorderRect.top += border_inset;
		mBorderRect.right -= border_inset;
		mBorderRect.bottom -= border_inset;
		
		canvas.drawRoundRect(mBorderRect, mBorderRound, mBorderRound, mBorderPaint);
		
		//text
		super.draw(canvas);
		
		// SRC_ATOP draws the blur only over pixels already present in the layer, and it keeps
		// their alpha.
		EchoLayout.drawBlurrerLayer(this, canvas, mXfermode);
		
		//restore canvas
		canvas.restoreToCount(save);
		
	}
	
}
