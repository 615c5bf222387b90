package ru.ixtelor.dubsteponline.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import ru.ixtelor.dubsteponline.R;

/**
 * Cross-fades artist art by stacking two ArtView layers, with the front layer showing the current
 * art or the label logo. setArt moves whatever the front shows onto the back layer and puts the
 * new art, or the logo when art is null, on the front. The back layer is then either cleared and
 * hidden at once, or run through a 500 ms animation. In that animation the back fades out while
 * shrinking from 1.0 to 0.8, and the front fades in while shrinking from 1.2 to 1.0. The logo is
 * recognised by reference to the single mLogo drawable.
 */
public class ArtistArtSwitcher extends FrameLayout {
	
	/* FIELDS */
	
	private ArtView mFront, mBack;	
	private Drawable mLogo;
	
	private static final String TAG = "ArtistArtSwitcher";	
	
	/* METHODS */
	
	public ArtistArtSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		// This one drawable instance is the reference that setArt compares against to tell the
		// logo from real art.
		mLogo = context.getResources().getDrawable(R.drawable.img_label);
		mBack = new ArtView(context);
		mFront = new ArtView(context);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		
		addView(mBack, lp);
		// FrameLayout draws its children in the order they were added, so mFront is drawn over
		// mBack.
		addView(mFront, lp);
		
		mBack.setVisibility(View.GONE);
		mFront.setArt(mLogo, false);
		
	}
	
	
	public void setArt(Bitmap art, boolean instantly) {
		
		// Cancels any cross-fade still running, so a quick second call starts from layers that
		// carry no animation.
		mBack.clearAnimation();
		mFront.clearAnimation();
		
		Drawable current_art = mFront.getArt();		
		
		// Nothing to do: the logo is already on the front and no art was given.
		if (current_art == mLogo && art == null)
			return;
		
		// This is a reference comparison with mLogo, not a comparison of image content.
		if (current_art == mLogo) {
			
			//the front art is logo, so it is moved back without fade-in
			mBack.setArt(current_art, false);
			
		} else {
			
			//restore back as front current
			mBack.setArt(current_art, true);			
			
		}					
				
		//update front art
		if (art == null) {
			
			// update front as logo
			mFront.setArt(mLogo, false);
			Log.e(TAG, "Front art updated as logo");
			
		} else {
			
			// update front as art
			mFront.setArt(art, true);
			Log.e(TAG, "Front art updated as art");	
			
		}
		
		if (instantly) {
			// The cast selects the Drawable overload of setArt, which clears the back layer before
			// it is hidden.
			mBack.setArt((Drawable)null, false);
			mBack.setVisibility(View.GONE);
		} else {
			
			//animations		
			AnimationSet back_set = new AnimationSet(true) {
				
				@Override
				public boolean getTransformation(long currentTime, Transformation t) {
					
					boolean result = super.getTransformation(currentTime, t);
					
					if (result)
						mBack.invalidate();
					
					return result;					
				}				
				
				// The overload with a scale argument exists only on newer API levels, which is why
				// the NewApi warning is suppressed.
				@SuppressLint("NewApi")
				@Override
				public boolean getTransformation(long currentTime,
						Transformation outTransformation, float scale) {

					boolean result = super.getTransformation(currentTime, outTransformation, scale);
					
					if (result)
						mBack.invalidate();
					
					return result;	
					
				}
				
			}; 
			
			AnimationSet front_set = new AnimationSet(true) {
				
				@Override
				public boolean getTransformation(long currentTime, Transformation t) {
					
					boolean result = super.getTransformation(currentTime, t);
					
					if (result)
						mFront.invalidate();
					
					return result;					
				}				
				
				@SuppressLint("NewApi")
				@Override
				public boolean getTransformation(long currentTime,
						Transformation outTransformation, float scale) {

					boolean result = super.getTransformation(currentTime, outTransformation, scale);
					
					if (result)
						mFront.invalidate();
					
					return result;	
					
				}
				
			};			
			
			// Decelerate easing makes both layers change quickly at first and settle slowly toward
			// the end.
			back_set.setInterpolator(new DecelerateInterpolator());
			front_set.setInterpolator(new DecelerateInterpolator());
			
			AlphaAnimation back_ani = new AlphaAnimation(1.0f, 0.0f);
			AlphaAnimation front_ani = new AlphaAnimation(0.0f, 1.0f);
			
			back_set.setStartOffset(0);
			front_set.setStartOffset(0);
			
			back_set.addAnimation(back_ani);
			front_set.addAnimation(front_ani);
			
			// Pivots at 0.5 RELATIVE_TO_SELF, so the scaling is centred on each view.
			ScaleAnimation back_ani_1 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ScaleAnimation front_ani_1 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			
			back_ani_1.setStartOffset(0);
			front_ani_1.setStartOffset(0);
			
			back_set.addAnimation(back_ani_1);
			front_set.addAnimation(front_ani_1);
			
			// Setting the duration on an AnimationSet applies it to both of the set's child
			// animations.
			back_set.setDuration(500);
			front_set.setDuration(500);
			
			back_set.setRepeatCount(0);
			front_set.setRepeatCount(0);
			
			// Filling before and after holds the start and end transforms outside the running
			// window, so the front does not flash at full size or full opacity before the fade
			// begins.
			back_set.setFillEnabled(true);
			back_set.setFillBefore(true);
			back_set.setFillAfter(true);
			
			front_set.setFillEnabled(true);
			front_set.setFillBefore(true);
			front_set.setFillAfter(true);
			
			// The back layer must be visible for its fade-out to show; onAnimationEnd hides it
			// again.
			mBack.setVisibility(View.VISIBLE);
			
			back_set.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the fade-out finishes, the back is hidden and its fill-after transform
					// is dropped.
					mBack.setVisibility(View.GONE);
					mBack.clearAnimation();
				}
			});
			
			front_set.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mFront.clearAnimation();					
				}
			});
			
			// setAnimation followed by startNow starts both sets at the same moment, so the
			// fade-out and fade-in stay in step.
			mBack.setAnimation(back_set);
			mFront.setAnimation(front_set);
			
			back_set.startNow();
			front_set.startNow();			
			
		}
			
	}
	
}
