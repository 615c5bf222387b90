/*
 * Draws its children normally, then draws them a second time into a small square static bitmap,
 * blurs it, and publishes two static buffers: a dimmed blur and a lightened blur. After each draw
 * it invalidates every EchoLayout registered in mBlurredLayers, so those layers repaint from the
 * fresh buffers. The buffer size and blur radius are chosen once per process from the screen's
 * longer side, and every instance shares them. The static mTop, mWidth and mHeight record the
 * geometry of the layout drawn most recently, which EchoLayout uses to line the blur up with the
 * screen.
 */
package ru.ixtelor.dubsteponline.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.image.effects.Effects;

import java.util.HashSet;
import java.util.Set;

public class BlurLayout extends RelativeLayout {
	
	/* CONSTRUCTORS*/
	
	@SuppressLint("NewApi")
	public BlurLayout(Context context) {
		super(context);		
		
		// Only the first instance allocates the buffers; later instances reuse the same static
		// bitmaps and canvases.
		if (mBufferSize == 0) {
			
			//pick buffer size and blur radius by screen size
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Example: a 720x1280 screen has a longer side of 1280, which is above 800, so the
			// buffer is 142 px and the blur radius is 6.
			int max_side = Math.max(dm.widthPixels, dm.heightPixels);
			
			if (max_side <= 480) {
				mBufferSize = 72;
				mBlurRadius = 4;
			} else if (max_side <= 800) {
				mBufferSize = 112;
				mBlurRadius = 5;
			} else {
				mBufferSize = 142;
				mBlurRadius = 6;
			}
			
			//alloc buffers
			mBlurredDimmedContent = Bitmap.createBitmap(mBufferSize, mBufferSize, Bitmap.Config.ARGB_8888);
			mBlurredDimmedCanvas = new Canvas(mBlurredDimmedContent);
			
			mBlurredContent = Bitmap.createBitmap(mBufferSize, mBufferSize, Bitmap.Config.ARGB_8888);
			mBlurredCanvas = new Canvas(mBlurredContent);
			
		}		
				
		setDrawingCacheEnabled(false);
		// Hardware layers exist only from Honeycomb onward.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(LAYER_TYPE_HARDWARE, new Paint());
		
		mRectPaint = new Paint();
		mRectPaint.setColor(Color.YELLOW);
		mRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mRectPaint.setStrokeWidth(3);
		
		mFPSPaint = new TextPaint();
		mFPSPaint.setColor(Color.GREEN);
		mFPSPaint.setTextSize(32);
		
	}
	
	
	/* FIELDS */
	
	public static int mTop, mWidth, mHeight;
	
	public static Bitmap mBlurredContent;
	private static Canvas mBlurredCanvas;
	public static Bitmap mBlurredDimmedContent;	
	private static Canvas mBlurredDimmedCanvas;	
	
	public static int mBufferSize = 0;
	public static int mBlurRadius = 0;
	
	public static Set<EchoLayout> mBlurredLayers = new HashSet<EchoLayout>();
	
	private int[] mCalcHelper = new int[2];
	
	private Paint mRectPaint;
	private TextPaint mFPSPaint;
	
	/* METHODS */	
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);
		// The values are stored in static fields, so with several BlurLayouts the one laid out
		// last wins.
		mWidth = r - l;
		mHeight = b - t;
		
	}
	
	
	//pretend that any child change dirties the whole layout
	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		
		// Any child change alters the blurred copy of the whole layout, so the dirty area is
		// widened to the full bounds.
		location[0] = 0;
		location[1] = 0;
		dirty.set(0, 0, getWidth(), getHeight());
		
		return super.invalidateChildInParent(location, dirty);
	} 
	
	
	@SuppressLint("NewApi")
	@Override
	public void dispatchDraw(Canvas canvas) {
		
		//set current layout top
		getLocationOnScreen(mCalcHelper);
		// Screen y of this layout; EchoLayout subtracts it from its own screen top to find where
		// it sits relative to the blur.
		mTop = mCalcHelper[1];		
		
		//step #1 -
		//render content
		super.dispatchDraw(canvas);		
		
		int width = getWidth();
		int height = getHeight();		
		int max_dimen = Math.max(width, height);
		
		//clear
		mBlurredDimmedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mBlurredCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		//step #2 -
		//render content to super small canvas
		float factor = (float)mBufferSize / (float)max_dimen;		
		mBlurredDimmedCanvas.save();
		// Scaling by factor makes the longer side of the layout map exactly onto the buffer's
		// side.
		mBlurredDimmedCanvas.scale(factor, factor);
		
		// Draws the children a second time, now into the small buffer.
		super.dispatchDraw(mBlurredDimmedCanvas);
		
		mBlurredDimmedCanvas.restore();
		
		// Region of the buffer actually covered. Example: 720x1280 with a 142 buffer gives factor
		// 0.1109, so the region is 79x142. The blur is applied only inside it. Next,
		// mBlurredContent gets a lightened copy of the blur, and only after that copy is taken
		// does the dimmed buffer receive its dark overlay.
		int region_w = (int)(width * factor);
		int region_h = (int)(height * factor);
						
		//step #3 -
		//blur
       if (!isInEditMode())
    	   Effects.applyBlur(mBlurredDimmedContent, mBlurRadius, region_w, region_h);
		
        //step #4 -
        //copy the blurred data to the blurred canvas
        mBlurredCanvas.drawBitmap(mBlurredDimmedContent, 0, 0, null);   
        //lighten the blurred copy
        mBlurredCanvas.drawColor(0x66ffffff, PorterDuff.Mode.LIGHTEN);
        //dim the blurred content
        mBlurredDimmedCanvas.drawColor(0x44000000);
                
       // With no subscribers, the buffers are still refreshed but no redraws are requested.
       if (mBlurredLayers.size() <= 0)
    	   return;
       
       //invalidate subscribed layouts to redraw blurred data
       for (View view : mBlurredLayers) {
    	   // Each invalidation leads to EchoLayout.dispatchDraw, which repaints from the dimmed
    	   // buffer.
    	   view.invalidate();
       }

	}
		
}
