/*
 * FrameLayout that paints BlurLayout's dimmed blur buffer behind its children. The buffer is
 * scaled up, with bitmap filtering, and offset so the blur matches the content lying under this
 * layout on screen. The layout registers in BlurLayout.mBlurredLayers while attached, so each
 * BlurLayout draw invalidates it. The static drawBlurrerLayer does the same alignment for any
 * view, using the lightened undimmed buffer and an optional Xfermode. All of these methods share
 * one static paint and one location array, so they assume calls come from a single thread.
 */
package ru.ixtelor.dubsteponline.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EchoLayout extends FrameLayout {	
	
	/* STATIC FIELDS */
	
	private static Paint mEchoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static int[] mCalcHelper = new int[2];	
	
	/* CONSTRUCTORS */
	
	@SuppressLint("NewApi")
	public EchoLayout(Context context) {
		super(context);
	}	
	
	@SuppressLint("NewApi")
	public EchoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/* OVERRIDE METHODS */
	
	@Override
	public void onAttachedToWindow() {
		
		super.onAttachedToWindow();
		// Registration is what lets BlurLayout invalidate this layout after each blur update.
		BlurLayout.mBlurredLayers.add(this);
	}	
	
	@Override
	public void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		BlurLayout.mBlurredLayers.remove(this);
		
	}
		
	
	@Override
	public void dispatchDraw(Canvas canvas) {
	
		getLocationOnScreen(mCalcHelper);
		int this_left = mCalcHelper[0];
		int this_top = mCalcHelper[1];

		int blurrer_top = BlurLayout.mTop;
		int parent_width = BlurLayout.mWidth;
		int parent_height = BlurLayout.mHeight;
			
		Bitmap echo = BlurLayout.mBlurredDimmedContent;
		float echo_size = Math.max(echo.getWidth(), echo.getHeight());
		
		//scale the small buffer up to the blurrer size
		canvas.save();		
		
		// Scales the square buffer back to the blurrer's longer side. Example: with a 142 buffer
		// and a 720x1280 blurrer, the scale is 1280/142, about 9.01.
		float scale = Math.max(parent_width, parent_height) / echo_size;		
		canvas.scale(scale, scale);
		
		// Offsets are in buffer units because the canvas is already scaled. Example: at screen x
		// 90, the bitmap shifts by about -9.99 buffer px. The y offset is measured from the
		// blurrer's top.
		float x_offset = -this_left / scale;
		float y_offset = -(this_top - blurrer_top) / scale;
		
		canvas.drawBitmap(echo, x_offset, y_offset, mEchoPaint);
		
		canvas.restore();		
		
		// Children are drawn after the blur, so they appear on top of it.
		super.dispatchDraw(canvas);		
		
	}
	
	/* STATIC METHODS */
	
	public static void drawBlurrerLayer(View view, Canvas canvas) {
		// A null Xfermode gives normal source-over drawing.
		drawBlurrerLayer(view, canvas, null);
	}
	
	public static void drawBlurrerLayer(View view, Canvas canvas, Xfermode xfermode) {
		
		view.getLocationOnScreen(mCalcHelper);
		int this_left = mCalcHelper[0];
		int this_top = mCalcHelper[1];

		int blurrer_top = BlurLayout.mTop;
		int parent_width = BlurLayout.mWidth;
		int parent_height = BlurLayout.mHeight;
			
		Bitmap echo = BlurLayout.mBlurredContent;
		float echo_size = Math.max(echo.getWidth(), echo.getHeight());
		
		//scale the small buffer up to the blurrer size
		canvas.save();		
		
		float scale = Math.max(parent_width, parent_height) / echo_size;		
		canvas.scale(scale, scale);
		
		float x_offset = -this_left / scale;
		float y_offset = -(this_top - blurrer_top) / scale;
		
		//draw background
		mEchoPaint.setXfermode(xfermode);
		canvas.drawBitmap(echo, x_offset, y_offset, mEchoPaint);
		mEchoPaint.setXfermode(null);
		
		canvas.restore();
		
	}
	
}
