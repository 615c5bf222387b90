/*
 * Draws a one-line LED-style text display: a dim placeholder glyph fills every cell, and the
 * current text is drawn bright on top. Short text is centered; text with more characters than
 * cells scrolls back and forth. Text arrives through the static setMainText, which stores it and
 * recomputes the line on the most recently constructed view. onLayout fixes the cell count and
 * recomputes too, so text set before layout appears once the view is laid out. A posted Runnable
 * moves the scroll window one character every half second and pauses three seconds at each end.
 */
package ru.gartavio.clayer.vis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.service.DubstepService;

public class TitleLine extends View {
	
	/**
	 * Most recently constructed view. setMainText only updates this one.
	 */
	private static TitleLine mInstance;
	
	/**
	 * Static, so text set before any view exists is kept and applied when computeLine next runs.
	 */
	private static String mSource;
	private String mDisplaying;
	
	private TextPaint mActiveLedPaint;
	private TextPaint mInactiveLedPaint;
	
	private static Typeface mFont;
	private static int ACTIVE_LED_COLOR;
	private static int INACTIVE_LED_COLOR;
	private static long SCROLL_INTERVAL;
	private static long SCROLL_OFFSET_DELAY;
	
	private boolean mScrollDirection;// true - right, false - left
	private boolean mScrollNeeded;
	
	/**
	 * Width of one glyph cell, measured with the bright paint. The font is treated as fixed-width,
	 * so the cell count is the width divided by this.
	 */
	private float mSymbolWidth;
	/**
	 * Stays -1 until onLayout runs. computeLine does nothing while it is not positive.
	 */
	private int mCellCount;
	
	private String mInactiveLeds;
	/**
	 * Number of empty cells before centered text. For example, 20 cells and 6 characters gives
	 * (20-6)/2 = 7.
	 */
	private int mLeftOffset;
	
	/**
	 * Index of the first character drawn while scrolling. It stays within 0..length-mCellCount.
	 */
	private int mLeftScrollOffset;
	
	static{
		ACTIVE_LED_COLOR = 0xffffffff;
		INACTIVE_LED_COLOR = 0x11ffffff;
		
		// Pause in milliseconds at each end of a scroll pass, and before the first step.
		SCROLL_INTERVAL = 3000;
		SCROLL_OFFSET_DELAY = 500;
	}
	
	@SuppressLint("NewApi")
	public TitleLine(Context context,AttributeSet attrs){
		super(context,attrs);
		
		// The typeface is shared by all instances and loaded once. Any failure to load the asset
		// falls back to the system monospace font.
		if(mFont==null)
			try {
				mFont = Typeface.createFromAsset(getContext().getAssets(),"led_font.ttf");
			} catch (Throwable e) {
				mFont = Typeface.MONOSPACE;
			}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		
		mCellCount = -1;
		
		mActiveLedPaint = new TextPaint();
		mActiveLedPaint.setAntiAlias(true);
		mActiveLedPaint.setTypeface(mFont);
		mActiveLedPaint.setColor(ACTIVE_LED_COLOR);
		mActiveLedPaint.setShadowLayer(Resources.floatByDensity(3), 0, 0, ACTIVE_LED_COLOR);
		
		mInactiveLedPaint = new TextPaint();
		mInactiveLedPaint.setAntiAlias(true);
		mInactiveLedPaint.setTypeface(mFont);
		mInactiveLedPaint.setColor(INACTIVE_LED_COLOR);
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Common densities get fixed pixel sizes. Any other density scales 24 by its density
		// factor, so density 3.0 gives 72 px.
		switch(metrics.densityDpi){
			case DisplayMetrics.DENSITY_LOW:
				mActiveLedPaint.setTextSize(16);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				mActiveLedPaint.setTextSize(33);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				mActiveLedPaint.setTextSize(42);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
			case DisplayMetrics.DENSITY_TV:
				mActiveLedPaint.setTextSize(24);
				break;
			default:
				mActiveLedPaint.setTextSize(24*getContext().getResources().getDisplayMetrics().density);
			break;
		}
		
		// Both paints use the same size, so dim and bright glyphs line up in the same cells.
		mInactiveLedPaint.setTextSize(mActiveLedPaint.getTextSize());
		
		mSymbolWidth = mActiveLedPaint.measureText("S");
		
		// A tap copies the service's current track name to the clipboard and shows a toast.
		// Nothing happens when there is no track.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(DubstepService.mCurrentTrack)){
					ClipboardManager cm = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(DubstepService.mCurrentTrack);
					Toast.makeText(v.getContext(), R.string.name_copied, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mInstance = this;
	}
	
	public static final void setMainText(String text){
		// Null text, and text equal to the current source, are ignored, so repeating the same
		// title does not restart scrolling.
		if(text==null||text.equals(mSource)) return;
		mSource = text;
		if(mInstance!=null)
			mInstance.computeLine();
	}
	
	private final synchronized void computeLine(){
		String source = mSource;
		// Does nothing until layout has set mCellCount. onLayout calls this again at that point, so
		// earlier text still appears.
		if(source==null||mCellCount<=0) return;
		
		mDisplaying = source;
		
		// Text longer than the row scrolls. For example, 25 characters in 20 cells can scroll
		// through offsets 0 to 5.
		if(source.length()>mCellCount){
			mLeftScrollOffset = 0;
			mScrollNeeded = true;
		}else if(source.length()<=mCellCount){
			mLeftOffset = (mCellCount-mDisplaying.length())/2;
			mScrollNeeded =  false;
		}
		
		initializeScroll();
		
		postInvalidate();
	}
	
	private final void initializeScroll(){
		// Any pending step is cancelled first, so only one scroll loop runs at a time. Scrolling
		// then restarts at the left edge and moves right after the initial pause.
		removeCallbacks(mScrollTask);
		if(mScrollNeeded){
			mScrollDirection = true;
			mLeftScrollOffset = 0;
			postDelayed(mScrollTask,SCROLL_INTERVAL);
		}
	}
	
	/**
	 * Each run shifts the window by one character. When a step would show past the end of the
	 * text, the run undoes it, reverses direction and waits SCROLL_INTERVAL instead of
	 * SCROLL_OFFSET_DELAY. With 25 characters in 20 cells, the offset rises to 5, tries 6 (25-6=19
	 * < 20), drops back to 5 and turns.
	 */
	private final Runnable mScrollTask = new Runnable(){
		
		@Override
		public void run() {
			if(mDisplaying==null)
				return;
			
			if(mScrollDirection){
				mLeftScrollOffset++;
				if(mDisplaying.length()-mLeftScrollOffset<mCellCount){
					mLeftScrollOffset--;
					mScrollDirection = !mScrollDirection;
					postDelayed(this,SCROLL_INTERVAL);
					return;
				}
				invalidate();
			}else{
				mLeftScrollOffset--;
				if(mLeftScrollOffset<0){
					mLeftScrollOffset = 0;
					mScrollDirection = !mScrollDirection;
					postDelayed(this,SCROLL_INTERVAL);
					return;
				}
				invalidate();
			}
			
			postDelayed(this,SCROLL_OFFSET_DELAY);
		}
		
	};
	
	@Override
	public void onMeasure(int wspec,int hspec){
		int w = View.MeasureSpec.getSize(wspec);
		// Reserves 10 px, rounds the rest down to whole cells, then adds the 10 px back. For
		// example, 335 px with 32-px glyphs gives 325, then 320 (10 cells), so the measured width
		// is 330.
		w -= 10;
		w = (w/(int)mSymbolWidth)*((int)mSymbolWidth);
		setMeasuredDimension(w+10,(int)mActiveLedPaint.getTextSize());
	}
	
	@Override
	public void onLayout(boolean changed,int l,int t,int r,int b){
		super.onLayout(changed,l,t,r,b);
		if(changed){
			// Uses the full laid-out width, margin included, so the 330 px width above gives
			// 330/32 = 10 cells.
			mCellCount = (r-l)/(int)mSymbolWidth;
			StringBuilder buffer = new StringBuilder();
			for(int i = 0;i<mCellCount;i++)
				buffer.append("™");
			mInactiveLeds = buffer.toString();
			computeLine();
		}
	}
	
	@Override
	public synchronized void dispatchDraw(Canvas canvas){
		canvas.save();
		canvas.translate(5, 0);
		// The baseline is the text size minus the descent, so the glyphs fit inside the measured
		// height.
		canvas.drawText(mInactiveLeds, 0, mInactiveLedPaint.getTextSize()-mInactiveLedPaint.descent(), mInactiveLedPaint);
		if(mDisplaying!=null&&mCellCount>0){
			// Draws only the mCellCount characters that start at the scroll offset.
			if(mScrollNeeded)
				canvas.drawText(mDisplaying, mLeftScrollOffset, mLeftScrollOffset+mCellCount, 0, mActiveLedPaint.getTextSize()-mActiveLedPaint.descent(), mActiveLedPaint);
			else{
				// Centering shifts the text by whole cells, so its glyphs line up with the
				// placeholder row.
				canvas.translate(mLeftOffset*mSymbolWidth, 0);
				canvas.drawText(mDisplaying, 0, mActiveLedPaint.getTextSize()-mActiveLedPaint.descent(), mActiveLedPaint);
			}
			canvas.restore();
		}else
			canvas.restore();
	}
	
}
