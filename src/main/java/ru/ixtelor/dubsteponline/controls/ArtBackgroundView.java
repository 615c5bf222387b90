/*
 * Cross-fades a centre-cropped background image using two stacked ImageViews, of which only the
 * front one is animated. A new bitmap goes to the front, and the old front image moves to the back
 * while the front fades in over 1.5 s. A null bitmap fades the front out and clears it when the
 * fade ends. Each call first drops any running animation and its listener, so an earlier fade's
 * end handler cannot clear a newer image.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import unnamed.Log;

public class ArtBackgroundView extends FrameLayout {
	public static final String TAG = "ArtBackgroundView";
	public ImageView backView, frontView;

	public ArtBackgroundView(Context context) {
		super(context);
		init(context);
	}

	public ArtBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ArtBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public final void init(Context context) {
		backView = new ImageView(context);
		frontView = new ImageView(context);

		backView.setScaleType(ScaleType.CENTER_CROP);
		frontView.setScaleType(ScaleType.CENTER_CROP);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		this.addView(backView, params);
		this.addView(frontView, params);
	}

	public void setArt(final Bitmap bitmap, boolean instantly) {
		Log.log(TAG, "Setting art " + bitmap + " instantly " + instantly);
		Drawable drawable = frontView.getDrawable();
		boolean fadeIn;
		// With nothing shown and nothing to show, there is nothing to animate.
		if (drawable == null && bitmap == null) {
			Log.log(TAG, "Getting off");
			return;
		}

		if (bitmap != null)
			fadeIn = true;
		else
			fadeIn = false;
		Log.log(TAG, "Fade in = " + fadeIn);

		resetAnimation(frontView);
		if (instantly) {
			// The instant path also handles a null bitmap, which clears the front at once.
			frontView.setImageBitmap(bitmap);
			backView.setImageDrawable(null);
			Log.log(TAG, "Instant. Returning.");
			return;
		}
		if (fadeIn) {
			frontView.setImageBitmap(bitmap);
			backView.setImageDrawable(drawable);
			Log.log(TAG, "Old moved back. New set to front.");
		}
		Animation animation = fadeIn ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(1500);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.log(TAG, "Animation end");
				resetAnimation(frontView);
				backView.setImageDrawable(null);
				// fadeIn is captured from the enclosing call, so a fade-out clears the front only
				// after it is fully transparent.
				if (!fadeIn) {
					frontView.setImageDrawable(null);
					Log.log(TAG, "Front cleared");
				}
			}
		});
		frontView.startAnimation(animation);
		Log.log(TAG, "Animation started");
	}

	public final void resetAnimation(View v) {
		Animation oldAnimation = v.getAnimation();
		if (oldAnimation != null) {
			// The listener is removed first, so the replaced animation's end handler cannot act on
			// the new state.
			oldAnimation.setAnimationListener(null);
		}
		v.clearAnimation();
	}
}
