/*
 * A single-line text view that measures every character's horizontal position and, when the text
 * is wider than its usable width, slides it back and forth with edge fades. setText measures each
 * character's start and end; onLayout compares the total width with the usable width, stores the
 * overflow and posts a delayed start. dispatchDraw then advances the offset by elapsed time,
 * reverses at either end, pauses before the next pass, and draws each visible character with its
 * own alpha. Losing window focus, disabling scrolling or any new layout rewinds the text to its
 * start.
 */
package ru.ixtelor.dubsteponlinepro.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.R;

/**
 * A one-line label that automatically scrolls back and forth when the text is too long to fit into
 * the view.
 */
public class FadeScrollingLabel extends View implements ColorUtils.TintListener {
    private static final String TAG = "FadeScrollingLabel";

    /**
     * Display density, used to turn the dp constants (side space, fade width, speed, default text
     * size) into pixels.
     */
    private float density;
    // Scrolling state and speed.
    private float scrollOffset;
    /**
     * Zero means no previous frame, so the first scrolling frame moves by the 1 ms minimum step
     * instead of jumping.
     */
    private long lastDrawTime = 0;  // SystemClock.elapsedRealtime() of last draw

    // Distance from the left and right sides of the view to avoid for draw the text.
    private int reservedSideSpace;

    // Width of the portion of the text going off-screen.
    private int overflowWidth;

    // Current text and layout information.
    private String text;
    private float textWidth;
    /**
     * Pixel offsets from the text's left edge; charStarts[i] always equals charEnds[i - 1], with
     * the first start at zero.
     */
    private float[] charStarts;
    private float[] charEnds;
    /**
     * Only used when the text fits and is not scrolling.
     */
    private boolean centered;

    // Set once the text or side space has changed; makes onLayout recompute.
    private boolean layoutPending;

    /**
     * Pause applied after layout and at each end before the scroll reverses.
     */
    private static final long SCROLL_DELAY_MS = 2000;  // ms to wait before scrolling
    /**
     * At density 2 this is 0.1 px per ms, about 1.6 px per 16 ms frame.
     */
    private static final float SCROLL_SPEED = 0.05f;  // scroll speed in dp/ms

    // Whether we're currently scrolling.
    private boolean scrolling;

    private static final byte STATE_BACKWARD = 1;
    private static final byte STATE_FORWARD = 2;
    /**
     * Direction of the next pass; it flips at each end and goes back to forward on reset.
     */
    private byte scrollState;

    // Whether text is large enough to require scrolling.
    private boolean scrollable;

    // Whether automatic scrolling is enabled.
    private boolean scrollingEnabled;

    /**
     * 64dp; the fade at each side is scaled down while the text is near that end.
     */
    private float fadeWidth;  // width of the scrolling fade area

    private TextPaint paint;
    /**
     * Clamped to 0..1 and multiplied into every character's alpha.
     */
    private float textAlpha;

    /**
     * Runnable to trigger the start of a scroll.
     */
    private Runnable scrollStarter = new Runnable() {
        @Override
        public void run() {
            startScroll();
        }
    };

    /**
     * All constructors go through initFromAttributes, so the defaults are the same whatever the
     * entry point.
     */
    public FadeScrollingLabel(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public FadeScrollingLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public FadeScrollingLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FadeScrollingLabel);
        // Index 0 of this view's own styleable is read as the automatic scrolling switch,
        // defaulting to on.
        boolean scrollingEnabled = a.getBoolean(0, true);
        a.recycle();
        // Indexes 0 and 1 below follow this array's order: textSize, then text.
        a = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.textSize, android.R.attr.text });
        CharSequence text = a.getText(1);
        int textSize = a.getDimensionPixelSize(0, 0);
        a.recycle();
        // Density has to be known before the default text size and the dp constants below are
        // computed.
        density = context.getResources().getDisplayMetrics().density;

        textAlpha = 1f;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // default to 18dp when no text size is given
        paint.setTextSize(textSize == 0 ? 18 * density : textSize);
        // The paint must exist before setBold and setText, which both use it; text is still null
        // here, so nothing is measured yet.
        setBold(false);

        // 7dp per side; at density 2 that is 14 px on each side, 28 px in total.
        reservedSideSpace =  (int) (7 * density);
        fadeWidth = 64 * density;
        scrollState = STATE_FORWARD;

        if (text != null) {
            setText(text.toString(), true);
        }
        // Called last so that resetScroll or scheduleScroll sees a fully built view; scrollable is
        // still false here, so the first start comes from onLayout.
        setScrollingEnabled(scrollingEnabled);
    }

    /**
     * Schedule a scroll start to happen if scrolling is enabled.
     */
    private void scheduleScroll() {
        if (!scrollingEnabled) return;
        // Removing before posting keeps at most one pending start.
        removeCallbacks(scrollStarter);
        postDelayed(scrollStarter, SCROLL_DELAY_MS);
    }

    /**
     * Starts scrolling immediately if the text is scrollable and scrolling is enabled.
     */
    private void startScroll() {
        if (scrollable && scrollingEnabled) {
            scrolling = true;
            // Without this reset, the 2000 ms pause would count as elapsed time and the first
            // frame would jump 100dp.
            lastDrawTime = 0L;
            invalidate();
        }
    }

    /**
     * Stops scrolling, and leaves the view showing the first portion of the scrollable text.
     */
    private void resetScroll() {
        scrolling = false;
        scrollOffset = 0.0f;
        scrollState = STATE_FORWARD;
        // Ensure that we don't get called randomly in the future.
        removeCallbacks(scrollStarter);
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Moves the origin past the left padding and side space, so text x = 0 starts there.
        canvas.translate(getPaddingLeft() + reservedSideSpace, getPaddingTop());
        // w is the padded width including both side spaces; usableW excludes them and is what the
        // text is compared against.
        int w = getWidth() - getPaddingLeft() - getPaddingRight(),
            usableW = getWidth() - getPaddingLeft() - getPaddingRight()- reservedSideSpace * 2,
            h = getHeight() - getPaddingTop() - getPaddingBottom(),
            maxScrollX = overflowWidth;
        long currentTime = SystemClock.elapsedRealtime();
        // For example, 16 ms at density 2 gives 16 * 0.05 * 2 = 1.6 px.
        float scrollAlong = Math.max(1.0f, lastDrawTime == 0L ? 0.0f : currentTime - lastDrawTime)
                * SCROLL_SPEED * density;
        lastDrawTime = currentTime;
        final String t = text;
        final TextPaint p = paint;
        final float textWidth = this.textWidth;
        if (t == null) {
            canvas.restoreToCount(saveCount);
            return;
        }

        // Baseline that centres the text size vertically; for h = 36, size 36 and descent 8, y =
        // 36 - 8 = 28.
        final float y = 0.5f * (h + p.getTextSize()) - p.descent();
        if (!scrollable) {
            // For example, usableW 200 and textWidth 120 give a start of 40.
            float start = centered ? (usableW - textWidth) * 0.5f : 0.0f;

            p.setAlpha((int) (textAlpha * 255));
            canvas.drawText(text, start, y, p);
        } else {
            if (scrolling) {
                // Another frame is requested before the end check; once an end is reached,
                // scrolling becomes false and later frames stop requesting.
                invalidate();  // keep animating

                switch (scrollState) {
                    case STATE_FORWARD:
                        scrollOffset += scrollAlong;
                        // Clamp to the overflow, flip direction and wait SCROLL_DELAY_MS before
                        // going back.
                        if (scrollOffset >= maxScrollX) {
                            scrollOffset = maxScrollX;
                            scrollState = STATE_BACKWARD;
                            scheduleScroll();
                            scrolling = false;
                        }
                        break;
                    case STATE_BACKWARD:
                        scrollOffset -= scrollAlong;
                        if (scrollOffset <= 0) {
                            scrollOffset = 0;
                            scrollState = STATE_FORWARD;
                            scheduleScroll();
                            scrolling = false;
                        }
                        break;
                }
            }
            canvas.translate(-scrollOffset, 0.0f);

            // alphaBefore grows from 0 to 1 as the offset grows to reservedSideSpace, so no left
            // fade shows while the text sits at its start.
            float leftEdgeBefore = Math.min(reservedSideSpace, Math.abs(scrollOffset));
            float alphaBefore = leftEdgeBefore / reservedSideSpace;
            float fadeInLimit = fadeWidth * alphaBefore;

            // The same on the right, using the remaining overflow; at full scroll alphaAfter is 0
            // and fadeOutStart equals w.
            float rightEdgeBefore = Math.min(reservedSideSpace, overflowWidth - Math.abs(scrollOffset));
            float alphaAfter = rightEdgeBefore / reservedSideSpace;
            float fadeOutStart = w - (fadeWidth * alphaAfter);

            final int n = t.length();
            final float[] charStarts = this.charStarts;
            final float[] charEnds = this.charEnds;

            // The visible edges are moved into text coordinates by adding the offset and removing
            // the side space, so they compare directly with charStarts and charEnds.
            float shiftedRight = w - reservedSideSpace + scrollOffset;
            float shiftedLeft = -reservedSideSpace + scrollOffset;
            float shiftedFadeInLimit = shiftedLeft + fadeInLimit;
            float shiftedRightView = shiftedLeft + w;
            float shiftedFadeOutStart = shiftedLeft + fadeOutStart;
            float shiftedLeftView = reservedSideSpace - scrollOffset;

            for (int i = 0; i < n; i++) {
                float cs = charStarts[i];
                float ce = charEnds[i];
                // Characters wholly left of the visible area, or starting past its right edge, are
                // not drawn.
                if (ce <= shiftedLeft) {
                    continue;
                } else if (cs >= shiftedRightView) {
                    continue;
                }

                int alpha;
                float fadeAlpha;
                if (cs <= shiftedFadeInLimit) {
                    // cs + shiftedLeftView is the character's distance from the padded left edge;
                    // with fadeInLimit 128, a character 64 px in gets alpha 127.
                    fadeAlpha = (cs + shiftedLeftView) / fadeInLimit;
                    fadeAlpha = Math.max(0.0f, fadeAlpha);
                    alpha = (int) (255 * fadeAlpha);
                } else if (ce >= shiftedFadeOutStart) {
                    // Distance from the character's end to the padded right edge, divided by the
                    // current fade length.
                    fadeAlpha = shiftedRight - ce;
                    fadeAlpha /= fadeWidth * alphaAfter;
                    fadeAlpha = Math.max(0.0f, fadeAlpha);
                    alpha = (int) (255 * fadeAlpha);
                } else {
                    alpha = 255;
                }
                p.setAlpha(alpha);
                // Combines the fade with textAlpha; for example, 200 with textAlpha 0.5 becomes
                // 100.
                p.setAlpha((int) (p.getAlpha() * textAlpha));

                // Each character is drawn alone at its measured start so it can carry its own
                // alpha.
                canvas.drawText(t, i, i + 1, cs, y, p);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skips the work unless the bounds changed or text or side space changed since the last
        // pass.
        if (!changed  && !layoutPending) return;
        layoutPending = false;

        // Every recompute rewinds to the start and cancels any pending start, so posting below
        // leaves only one.
        resetScroll();

        int w = r - l - getPaddingLeft() - getPaddingRight()- reservedSideSpace * 2;
        // For example, a usable width of 300 and text of 420 px give scrollable with an overflow
        // of 120.
        textWidth = text == null ? 0 : (int) paint.measureText(text);
        scrollable = (textWidth > w);
        if (!scrollable) {
            overflowWidth = 0;
        } else {
            overflowWidth = (int) (textWidth - w);
            if (scrollingEnabled) {
                postDelayed(scrollStarter, SCROLL_DELAY_MS);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the padding plus the text size truncated to int; the width takes the spec's
        // size and ignores its mode.
        final int height = getPaddingTop() + getPaddingBottom() + (int)paint.getTextSize();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing focus stops and rewinds; regaining it waits the full delay before scrolling.
        if (!hasWindowFocus) {
            resetScroll();
        } else {
            scheduleScroll();
        }
    }

    public void setBold(boolean bold) {
        paint.setTypeface(Typeface.create(bold ? "sans-serif" : "sans-serif-light",
                bold ? Typeface.BOLD : Typeface.NORMAL));
        // The character positions are measured again in the new typeface.
        if (text != null) setText(text, centered);
        invalidate();
    }

    /**
     * Set the space reserved on both sides of the text; negative values count as zero.
     */
    public void setReservedSideSpace(int margin) {
        this.reservedSideSpace= (margin < 0) ? 0 : margin;
        // Forces onLayout to recompute even when the bounds stay the same.
        layoutPending = true;
        requestLayout();
    }

    /**
     * Control whether scrolling will be triggered automatically or not.
     */
    public void setScrollingEnabled(boolean enable) {
        this.scrollingEnabled = enable;
        if (!enable) {
            resetScroll();
        } else if (hasWindowFocus() && !scrolling && scrollable) {
            scheduleScroll();
        }
    }

    /**
     * Set the label's text.
     */
    public void setText(String text, boolean centered) {
        this.text = text;
        this.centered = centered;
        if (text == null) {
            this.charEnds = new float[0];
            this.charStarts = new float[0];
        } else {
            final int n = text.length();
            final float[] charStarts = new float[n];
            final float[] charEnds = new float[n];
            for (int i = 0; i < n; i++) {
                // For "ab", charEnds holds width("a") and width("ab"), and charStarts[1] is
                // width("a").
                charEnds[i] = paint.measureText(text, 0, i + 1); // we need the whole substring
                charStarts[i] = i > 0 ? charEnds[i - 1] : 0.0f;
            }
            this.charEnds = charEnds;
            this.charStarts = charStarts;
        }
        // onLayout then recomputes textWidth, scrollable and the overflow for the new text.
        layoutPending = true;
        requestLayout();
    }

    public void setTextAlpha(float newAlpha) {
        // For example, -0.2 becomes 0 and 1.3 becomes 1.
        if (newAlpha < 0f) {
            newAlpha = 0f;
        }
        if (newAlpha > 1f) {
            newAlpha = 1f;
        }
        textAlpha = newAlpha;
        invalidate();
    }

    @Override
    public void setTint(final int tint, final int highlight, final int shadow) {
        // Each draw replaces the paint's alpha through setAlpha, so only the colour channels of
        // tint have an effect; highlight and shadow are unused.
        paint.setColor(tint);
    }
}
