/*
 * Switches the album art shown in two stacked ArtViews and shows a shared no-art logo whenever
 * there is no bitmap. On each change, the current front image moves to the back view, and the new
 * image or the logo goes to the front. Unless the change is instant, the back zooms to three times
 * its size and fades out in 0.5 s. Meanwhile the front grows from 0.3 scale and fades in over 1.5
 * s after a 0.2 s delay. The logo is drawn unframed with additive blending, and real art is drawn
 * framed with normal blending.
 */
package ru.ixtelor.dubsteponline.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import unnamed.Resources2;
import unnamed.Log;

public class ArtSwitcher extends FrameLayout {
	public static final String TAG = "ArtSwitcher";
	public ArtView frontArt, backArt;
	public static Drawable noArtDrawable;

	public ArtSwitcher(Context context) {
		super(context);
		init(context);
	}

	public ArtSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ArtSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public final void init(Context context) {
		// The logo is decoded once and kept in a static field that all instances share.
		if (noArtDrawable == null) {
			Options bitmapOptions = new Options();
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), Resources2.Drawable2.img_no_art,
					bitmapOptions);
			noArtDrawable = new BitmapDrawable(context.getResources(), bitmap);
		}

		backArt = new ArtView(context);
		frontArt = new ArtView(context);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		this.addView(backArt, params);
		this.addView(frontArt, params);
		backArt.setVisibility(View.GONE);
		frontArt.setArt(noArtDrawable, false);
		frontArt.setAdditiveBlending(true);
	}

	public void setArt(final Bitmap bitmap, boolean instantly) {
		Log.log(TAG, "Setting art " + bitmap + " instantly " + instantly);
		Drawable oldArt = frontArt.getArt();
		boolean logoShown, hasArt;

		// The logo is recognised by reference, so only the shared noArtDrawable instance counts as
		// the logo.
		logoShown = oldArt == noArtDrawable;
		hasArt = bitmap != null;
		// Only a switch from the logo to the logo is skipped; any other change runs, even one from
		// art to the same art.
		if (logoShown && !hasArt)
			return;

		// Both views drop their old animations and listeners first, so a previous switch's end
		// handlers cannot hide or reset the new state.
		resetAnimation(frontArt);
		resetAnimation(backArt);

		// The back copy keeps the framing and blending that the old front image had.
		if (oldArt == noArtDrawable)
			backArt.setArt(oldArt, false);
		else
			backArt.setArt(oldArt, true);

		backArt.setAdditiveBlending(logoShown);

		if (!hasArt) {
			frontArt.setArt(noArtDrawable, false);
			frontArt.setAdditiveBlending(true);
			Log.log(TAG, "Front art updated as logo");
		} else {
			frontArt.setArt(bitmap, true);
			frontArt.setAdditiveBlending(false);
			Log.log(TAG, "Front art updated as art");
		}

		if (instantly) {
			// Without a transition the back view has no role, so it is emptied and hidden.
			backArt.setArt((Drawable) null, false);
			backArt.setVisibility(View.INVISIBLE);
			return;
		}

		AnimationSet backAnimationSet = new AnimationSet(true);
		AnimationSet frontAnimationSet = new AnimationSet(true);
		backAnimationSet.setInterpolator(new DecelerateInterpolator());
		frontAnimationSet.setInterpolator(new DecelerateInterpolator());

		AlphaAnimation backAlpha = new AlphaAnimation(1F, 0F);
		AlphaAnimation frontAlpha = new AlphaAnimation(0F, 1F);
		backAnimationSet.setStartOffset(0);
		frontAnimationSet.setStartOffset(0);

		backAnimationSet.addAnimation(backAlpha);
		frontAnimationSet.addAnimation(frontAlpha);

		// Pivots are fractions of each view's own size. The back scales around 50% across and 60%
		// down; the front scales around 50% across and 75% down.
		ScaleAnimation backScaleAnimation = new ScaleAnimation(1f, 3f, 1f, 3f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.6f);
		ScaleAnimation frontScaleAnimation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.75f);
		backScaleAnimation.setStartOffset(0);
		frontScaleAnimation.setStartOffset(0);

		backAnimationSet.addAnimation(backScaleAnimation);
		frontAnimationSet.addAnimation(frontScaleAnimation);

		backAnimationSet.setDuration(500);
		frontAnimationSet.setDuration(1500);
		// This replaces the 0 offset set above. The front waits 200 ms and ends at 1700 ms, well
		// after the back ends at 500 ms.
		frontAnimationSet.setStartOffset(200);

		backAnimationSet.setRepeatCount(0);
		frontAnimationSet.setRepeatCount(0);

		// Fill before holds the front at its starting values during its delay, so it stays
		// invisible. Fill after holds both sets at their end values until the end handlers reset
		// the views.
		backAnimationSet.setFillEnabled(true);
		backAnimationSet.setFillBefore(true);
		backAnimationSet.setFillAfter(true);
		frontAnimationSet.setFillEnabled(true);
		frontAnimationSet.setFillBefore(true);
		frontAnimationSet.setFillAfter(true);

		backArt.setVisibility(View.VISIBLE);

		backAnimationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.log(TAG, "Back animation end");
				// The back is hidden before its animation is cleared, so clearing never shows the
				// old art at full size and opacity.
				backArt.setVisibility(View.INVISIBLE);
				resetAnimation(backArt);
			}
		});

		frontAnimationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.log(TAG, "Front animation end");
				// Clearing the finished animation leaves the front at its own full size and
				// opacity, which matches the filled end state.
				resetAnimation(frontArt);
			}
		});

		backArt.startAnimation(backAnimationSet);
		frontArt.startAnimation(frontAnimationSet);
		Log.log(TAG, "Animations started");
	}

	public final void resetAnimation(View v) {
		Animation oldAnimation = v.getAnimation();
		if (oldAnimation != null) {
			oldAnimation.setAnimationListener(null);
		}
		v.clearAnimation();
	}
}
