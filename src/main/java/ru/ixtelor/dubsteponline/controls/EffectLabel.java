/*
 * Custom view that draws one line of text in dark grey with anti-aliasing. The text is vertically
 * centred, with a left margin of one third of the text size. When the width spec is AT_MOST, the
 * view measures itself to the text width plus that margin on both sides. Text size is given in dp,
 * with a default of 18.
 */
package ru.ixtelor.dubsteponline.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class EffectLabel extends View {
	
	/* FIELDS */
	
	private TextPaint mTextPaint;
	private String mText;
	
	/* CONSTRUCTORS */
	
	@SuppressLint("NewApi")
	public EffectLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mTextPaint = new TextPaint();		
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getContext().getResources().getDisplayMetrics()));
		
		// Forces software rendering, available from Honeycomb onward.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Gives the layout editor preview some text to show.
		if (isInEditMode())
			mText = "radio.example"; 
		
	}
	
	
	/* METHODS */
	
	public void setText(String text) {
		mText = text;
		// The measured width depends on the text, so layout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}
	
	/**
	 * Converts size from dp to pixels using the display density.
	 */
	public void setTextSize(int size) {
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getContext().getResources().getDisplayMetrics()));
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		
		// Example: text 100 px wide at size 54 gives 100 + 18*2 = 136. A null text is measured as
		// empty.
		if (mode == MeasureSpec.AT_MOST)
			width = (int)(mTextPaint.measureText(mText == null ? "" : mText) + (mTextPaint.getTextSize() / 3f) * 2);		
		
		// Height always comes from the spec, whatever its mode.
		setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
	}	
	
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		
		if (mText == null)
			return;
		
		Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
		
		int height = getHeight();
		
		canvas.save();
		
		float text_size = mTextPaint.getTextSize();		
		// Baseline = half the height + half the text size - descent. Example: height 100, size 54
		// and descent 14 put the baseline at 63.
		canvas.translate(text_size / 3, (height / 2) + (text_size / 2) - metrics.descent);
		
		//draw inner
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(0xff111111);
		
		canvas.drawText(mText, 0, 0, mTextPaint);
		
		//restore from main slope
		canvas.restore();		
	}
	
}
