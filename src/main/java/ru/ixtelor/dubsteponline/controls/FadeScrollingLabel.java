/*
 * Draws one line of text in a custom view and, when the text is wider than the space left after
 * padding and the reserved side margins, pans it back and forth with fading edges. setText
 * measures where each character starts and ends. onLayout decides whether the text overflows and
 * how far it can move, then posts scrollRunnable after RESTART_DELAY_MS. startScroll turns
 * scrolling on, and dispatchDraw moves scrollOffset by elapsed time on every frame until an end is
 * reached, where it reverses direction, pauses and schedules a restart. Losing window focus or
 * disabling scrolling returns the offset to zero and cancels any pending restart.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.Resources2;
import unnamed.TintUtils;

@SuppressWarnings("SuspiciousNameCombination")
public class FadeScrollingLabel extends View implements TintUtils.Tintable {
    public static final String TAG = "FadeScrollingLabel";

    /**
     * Direction of the next pan; a run starts FORWARD, moving the text left.
     */
    public static final byte STATE_REVERSE = 1;
    public static final byte STATE_FORWARD = 2;

    public static final long RESTART_DELAY_MS = 2000;
    /**
     * Pixels per millisecond per density unit: a 20 ms frame at density 2 moves the text 20 * 0.05
     * * 2 = 2 px.
     */
    public static final float SCROLL_SPEED = 0.05f;

    public float density;
    public float fadeWidth;
    /**
     * Margin inside the padding on each side; the text origin sits after the left one, and the
     * fade zones begin in these margins.
     */
    public int reservedSideSpace;

    public String text;
    /**
     * Prefix widths: charEnds[i] is the measured width of text[0..i] and charStarts[i] equals
     * charEnds[i-1], so "ab" with widths 5 and 6 gives starts {0,5} and ends {5,11}.
     */
    public float[] charStarts, charEnds;
    public float textWidth;
    public TextPaint paint;
    /**
     * layoutPending makes onLayout recompute overflow after text or margin changes even when the
     * bounds are unchanged.
     */
    public boolean centered, layoutPending, overflowing;

    /**
     * scrolling is false during the pause at each end, while scrollingEnabled stays true.
     */
    public boolean scrollingEnabled, scrolling;
    public float scrollOffset;
    public float textAlpha;
    public byte scrollState;
    /**
     * How far the text must shift left to show its last pixel, truncated to whole pixels.
     */
    public int maxScroll;

    public Runnable scrollRunnable = new Runnable() {
        @Override public void run() {
            startScroll();
        }
    };
    /**
     * Zero marks the first frame of a run, so the idle time before it is not counted as movement.
     */
    public long lastFrameTime = 0;

    public FadeScrollingLabel(Context context) {
        super(context);
        init(context, null);
    }

    public FadeScrollingLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FadeScrollingLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, Resources2.Styleable.FadeScrollingLabel);
        // The custom scrollable attribute defaults to true when it is absent.
        boolean scrollable = array.getBoolean(Resources2.Styleable.FadeScrollingLabel_scrollable, true);
        array.recycle();

        // In ascending id order, as obtainStyledAttributes needs.
        array = context.obtainStyledAttributes(attrs, new int[] {
            android.R.attr.textSize,
            android.R.attr.text,
        });
        CharSequence text = array.getText(1);
        int fontSize = array.getDimensionPixelSize(0, 0);
        array.recycle();

        Resources res = context.getResources();
        density = res.getDisplayMetrics().density;

        textAlpha = 1;

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        // A size of 0 means no textSize was given, so 18 dp is used.
        paint.setTextSize(fontSize == 0 ? 18 * density : fontSize);
        // This sets the light typeface before any measuring; text is still null here, so setBold
        // does not re-measure yet.
        setBold(false);
        this.reservedSideSpace = (int) (7 * density);
        this.fadeWidth = 64 * density;
        this.scrollState = STATE_FORWARD;

        if(text != null) setText(text.toString(), true);

        // overflowing is still false at this point, so nothing is posted here; onLayout schedules
        // the first run.
        setScrollingEnabled(scrollable);
    }

    @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(!hasWindowFocus) resetScroll();
        else restartDelayed();
    }

    /**
     * Enabling only schedules a run when the text already overflows and is not moving; otherwise
     * onLayout or a focus change starts it.
     */
    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
        if(!enabled) resetScroll();
        else if(hasWindowFocus() && !scrolling && overflowing) {
            restartDelayed();
        }
    }

    /**
     * Each position comes from measuring the whole prefix rather than adding single-character
     * widths, so it follows the paint's layout of the joined string; this costs one measureText
     * call per character.
     */
    public void setText(String text, boolean centered) {
        this.text = text;
        this.centered = centered;
        if(text != null) {
            int length = text.length();
            this.charStarts = new float[length];
            this.charEnds = new float[length];
            for(int i = 0; i < length; i++) {
                this.charEnds[i] = this.paint.measureText(text, 0, i + 1);
                if(i > 0) this.charStarts[i] = this.charEnds[i - 1];
                else this.charStarts[i] = 0;
            }
        }
        else {
            this.charStarts = new float[0];
            this.charEnds = new float[0];
        }
        this.layoutPending = true;
        requestLayout();
    }

    /**
     * Alpha is clamped to 0..1 and later multiplied into each character's fade alpha.
     */
    public void setTextAlpha(float alpha) {
        if(alpha < 0) alpha = 0;
        this.textAlpha = alpha > 1 ? 1 : alpha;
        invalidate();
    }

    /**
     * Negative values become 0; the width available for text changes, so overflow must be worked
     * out again.
     */
    public void setReservedSideSpace(int reservedSideSpace) {
        this.reservedSideSpace = reservedSideSpace < 0 ? 0 : reservedSideSpace;
        this.layoutPending = true;
        requestLayout();
    }

    @Override
    public void setTint(int textColor, int tintColor, int glowColor) {
        this.paint.setColor(textColor);
    }

    public void setBold(boolean bold) {
        if(bold) paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        else paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // The character positions are measured again in the new typeface.
        if(text != null) setText(text, centered);
        invalidate();
    }

    /**
     * Resetting lastFrameTime keeps the pause before this run from becoming one large jump on the
     * first frame.
     */
    public final void startScroll() {
        if(!overflowing || !scrollingEnabled) return;
        scrolling = true;
        lastFrameTime = 0;
        invalidate();
    }

    public final void resetScroll() {
        scrolling = false;
        scrollOffset = 0;
        scrollState = STATE_FORWARD;
        removeCallbacks(scrollRunnable);
        invalidate();
    }

    /**
     * The width is taken from the spec as given; the height fits one line at the paint's text size
     * plus vertical padding.
     */
    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + getPaddingBottom() + (int) paint.getTextSize();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override public void onLayout(boolean changed, int l, int t, int r, int b) {
        if(changed || layoutPending) {
            layoutPending = false;
            // resetScroll cancels any pending run before a new one may be posted below, so layout
            // passes do not stack runnables.
            resetScroll();
            int width = r - l;
            int workingWidth = width - getPaddingLeft() - getPaddingRight() - reservedSideSpace * 2;
            this.textWidth = this.text == null ? 0 : (int) paint.measureText(this.text);
            if(this.overflowing = this.textWidth > workingWidth) {
                // For example, width 300 with no padding and a margin of 7 gives a working width
                // of 286; text 400 px wide gives maxScroll 114.
                maxScroll = (int) (textWidth - workingWidth);
                if(scrollingEnabled) {
                    postDelayed(scrollRunnable, RESTART_DELAY_MS);
                }
            } else {
                maxScroll = 0;
            }
        }
    }

    public final void restartDelayed() {
        if(!scrollingEnabled) {
            return;
        }
        // Removing the callback first keeps at most one delayed run queued.
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, RESTART_DELAY_MS);
    }

    @Override public void dispatchDraw(Canvas canvas) {
        int stateCount = canvas.save();

        canvas.translate(getPaddingLeft() + reservedSideSpace, getPaddingTop());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int workingWidth = getWidth() - getPaddingLeft() - getPaddingRight() - reservedSideSpace * 2;
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        int maxScroll = this.maxScroll;

        long time = SystemClock.elapsedRealtime();
        long lastFrameTime = this.lastFrameTime;
        // Math.max(1, …) counts the first frame of a run as 1 ms, so it still moves a little.
        float delta = Math.max(1, lastFrameTime == 0 ? 0 : time - lastFrameTime) * SCROLL_SPEED * density;
        this.lastFrameTime = time;

        String text = this.text;
        Paint paint = this.paint;
        float totalWidth = textWidth;

        if(text == null) {
            canvas.restoreToCount(stateCount);
            return;
        }

        // Centres a box of textSize height vertically: with height 40 and textSize 36 the baseline
        // is 38 minus the descent.
        float y = (height + paint.getTextSize()) * 0.5f - paint.descent();

        if(!overflowing) {
            // Centring uses the working width, so the text sits between the reserved margins.
            float x = centered ? ((float) (workingWidth - totalWidth)) * 0.5f : 0;
            paint.setAlpha((int) (textAlpha * 255));
            canvas.drawText(this.text, x, y, paint);
        }
        else {
            if(scrolling) {
                // Requesting another frame keeps the animation going; once scrolling turns false
                // the view stops redrawing itself.
                invalidate();

                switch(scrollState) {
                    case STATE_FORWARD:
                        scrollOffset += delta;
                        // At either end the offset is clamped, the direction flips, and the next
                        // run waits RESTART_DELAY_MS.
                        if(scrollOffset >= maxScroll) {
                            scrollOffset = maxScroll;
                            scrollState = STATE_REVERSE;
                            restartDelayed();
                            scrolling = false;
                        }
                        break;
                    case STATE_REVERSE:
                        scrollOffset -= delta;
                        if(scrollOffset <= 0) {
                            scrollOffset = 0;
                            scrollState = STATE_FORWARD;
                            restartDelayed();
                            scrolling = false;
                        }
                        break;
                }
            }

            float offset = scrollOffset;

            // After this shift, the fade bounds and character positions below share the text's own
            // coordinates.
            canvas.translate(-offset, 0);

            // Fade bounds in text coordinates; the fade shrinks as the text nears either end of its scroll range
            float leftFadeStart = -reservedSideSpace + offset;
            // The left fade grows with the offset and reaches full fadeWidth once the offset
            // reaches reservedSideSpace; at offset 0 there is no left fade.
            float leftLimit = Math.min(reservedSideSpace, Math.abs(offset));
            float leftFadeEnd = fadeWidth * (leftLimit / reservedSideSpace) - reservedSideSpace + offset;

            float rightFadeEnd = workingWidth + reservedSideSpace + offset;
            // The right fade likewise shrinks to nothing as the offset nears maxScroll; at full
            // size rightFadeStart equals rightFadeEnd minus fadeWidth.
            float rightLimit = Math.min(reservedSideSpace, maxScroll - Math.abs(offset));
            float rightFadeStart = width - fadeWidth * (rightLimit / reservedSideSpace) - reservedSideSpace + offset;

            int charCount = text.length();
            float[] starts = this.charStarts;
            float[] ends = this.charEnds;
            for(int i = 0; i < charCount; i++) {
                float charEnd = ends[i];
                // Characters wholly left of the fade start or right of the fade end are not drawn
                // at all.
                if(charEnd <= leftFadeStart) continue;
                float charStart = starts[i];
                if(charStart >= rightFadeEnd) continue;

                if(charStart <= leftFadeEnd) {
                    // Alpha rises from 0 at leftFadeStart to full at leftFadeEnd, judged by the
                    // character's left edge; Math.max keeps characters cut by the edge at 0 rather
                    // than negative.
                    paint.setAlpha((int) (Math.max(0, (charStart - leftFadeStart) / (leftFadeEnd - leftFadeStart)) * 255));
                }
                else if(charEnd >= rightFadeStart) {
                    // The right edge mirrors this, judged by the character's right edge against
                    // rightFadeEnd.
                    paint.setAlpha((int) (Math.max(0, (rightFadeEnd - charEnd) / (rightFadeEnd - rightFadeStart)) * 255));
                }
                else {
                    paint.setAlpha(255);
                }

                paint.setAlpha((int) (paint.getAlpha() * textAlpha));
                // Each character is drawn alone at its measured start, so each can carry its own
                // alpha.
                canvas.drawText(text, i, i + 1, starts[i], y, paint);
            }
        }

        // This restores the translations made above so later drawing on this canvas is unaffected.
        canvas.restoreToCount(stateCount);
    }
}
