/*
 * Shows a full-screen about dialog with a staged entrance: a logo image fades and grows in, then
 * the title, genre image and website button fade in one after another. After that, the logo bobs
 * up and down without end. onCreateView wires the button to open a web page through an ACTION_VIEW
 * intent and starts all the animations. The nested ReverseInterpolator is toggled on each repeat
 * of the bobbing animation, so alternating passes run the curve backwards. onStart widens the
 * window past the base class's fixed width and reapplies the tint, which is also reapplied
 * whenever event 4 is delivered.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import unnamed.Resources2;
import unnamed.ThemeColors;
import unnamed.TintUtils;

public class AboutDialog extends BaseDialogFragment {
	public static final String DIALOG_TAG = "_ru.ixtelor.dubsteponlinepro.AboutDialog";
	public static final String TAG = "AboutDialog";

	public static void show(FragmentManager fragmentManager) {
		AboutDialog fragment = new AboutDialog();
		fragment.show(fragmentManager, DIALOG_TAG);
	}


	@Override
	public void onDialogEvent(int what, Object... data) {
		switch (what) {
			case 4:
				TintUtils.applyTint(getView(), ThemeColors.currentColor(), TintUtils.MODE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(Resources2.Layout.about_dialog, container, false);

		root.findViewById(Resources2.Id.btn_official_site).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("https://radio.example"));
				view.getContext().startActivity(browserIntent);
			}
		});

		AlphaAnimation alpha;

		final View imgIA = root.findViewById(Resources2.Id.img_ia);

		// Passing true makes the set share its own interpolator with its children, so alpha and
		// scale both decelerate over the same 1200 ms, starting 300 ms after the view is shown.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(1200);
		set.setStartOffset(300);
		alpha = new AlphaAnimation(0, 1);
		// Scales from 70% to full size around the view's centre, with the pivot at half its width
		// and half its height.
		ScaleAnimation scale = new ScaleAnimation(0.7f, 1, 0.7f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		// Keeps the first frame (transparent, at 70% size) applied during the 300 ms start offset,
		// so the logo does not flash at full size before the animation begins.
		set.setFillBefore(true);

		imgIA.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Started only when the entrance set ends, about 1500 ms in (300 ms offset plus
				// 1200 ms duration). It moves the logo down by 2% of its own height, with each
				// pass lasting 2000 ms, and replaces the finished set on the same view.
				TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.02f);
				anim.setDuration(2000);
				anim.setInterpolator(new ReverseInterpolator());
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(-1);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// Reverse the acceleration/deceleration curve
						ReverseInterpolator interpolator = (ReverseInterpolator) animation.getInterpolator();
						// Flipping the curve on each repeat makes the next pass run from the far
						// end back to the start. For example, at input 0.25 the curve gives about
						// 0.15 going forward but about 0.85 when reversed, so the logo drifts back
						// up.
						interpolator.toggle();
					}
				});
				imgIA.startAnimation(anim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// Title
		alpha = new AlphaAnimation(0, 1);
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setDuration(900);
		// Start offsets of 600, 1000 and 1500 ms stagger the title, the genre image and the button
		// so they appear in sequence. Fill-before keeps each one invisible until its turn.
		alpha.setStartOffset(600);
		alpha.setFillBefore(true);
		root.findViewById(Resources2.Id.img_title).startAnimation(alpha);

		// Genres
		alpha = new AlphaAnimation(0, 1);
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setDuration(900);
		alpha.setStartOffset(1000);
		alpha.setFillBefore(true);
		root.findViewById(Resources2.Id.img_genres).startAnimation(alpha);

		// Button
		alpha = new AlphaAnimation(0, 1);
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setDuration(900);
		alpha.setStartOffset(1500);
		alpha.setFillBefore(true);
		root.findViewById(Resources2.Id.btn_official_site).startAnimation(alpha);


		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// This runs after the base onStart, so the full-screen size replaces the 300 dp width set
		// there.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setWindowAnimations(Resources2.Style.AlphaTransitionDialogAnimation);
		// Places the window within the entire screen, ignoring decorations around its border such
		// as the status bar.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		TintUtils.applyTint(getView(), ThemeColors.currentColor(), TintUtils.MODE);
	}


	/**
	 * Reverse the acceleration/deceleration curve.
	 */
	public static class ReverseInterpolator implements Interpolator {
		public AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		public boolean reversed = false;

		public ReverseInterpolator() {
		}

		public final void toggle() {
			reversed = !reversed;
		}

		@Override
		public float getInterpolation(float input) {
			if (reversed) {
				// Mirrors the accelerate-decelerate output so that it starts at 1 and falls to 0;
				// with the translate animation, this moves the logo from the lowered offset back
				// to its original position.
				return 1 - interpolator.getInterpolation(input);
			} else {
				return interpolator.getInterpolation(input);
			}
		}
	}
}
