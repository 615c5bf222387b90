/*
 * Shows a full-screen about screen with a staged entrance animation and a link that opens in
 * another app. onCreateView wires the link to an ACTION_VIEW intent and starts a fade-and-scale
 * entrance on the image. When the entrance ends it is replaced by an endless small vertical drift
 * whose direction flips on every repeat through ToggleInterpolator. Title, version and link fade
 * in one after another with growing start offsets. onStart widens the window to fill the screen
 * after the base class has sized it, and the theme with the default tint is applied there and on
 * event 4.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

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

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

public class AboutDialog extends BaseDialogFragment {
	private static final String TAG = "AboutDialog";

	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.AboutDialog";

	public static void show(FragmentManager fragmentManager) {
		AboutDialog dialog = new AboutDialog();
		dialog.show(fragmentManager, FRAGMENT_TAG);
	}

	@Override
	public void onEvent(int eventId, Object... eventArgs) {
		if (eventId == 4)
			ColorUtils.applyThemeWithTint(getView(), AppSettings.getThemeId(), ColorUtils.DEFAULT_TINT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.dialog_about, container, false);

		rootView.findViewById(R.id.dialog_about_link).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The address is opened by whatever app handles ACTION_VIEW for it, started from
				// the clicked view's context.
				intent.setData(Uri.parse("http://radio-station.example"));
				view.getContext().startActivity(intent);
			}
		});

		View image = rootView.findViewById(R.id.dialog_about_image);

		// Child animations share this set's decelerating interpolator, 1200 ms duration and 300 ms
		// start offset, so the image is fully shown 1500 ms after the animation starts.
		AnimationSet entrance = new AnimationSet(true);
		entrance.setInterpolator(new DecelerateInterpolator());
		entrance.setDuration(1200);
		entrance.setStartOffset(300);

		AlphaAnimation fade = new AlphaAnimation(0, 1);
		// Scales from 70% to full size around the image's own center, at 0.5 of its width and
		// height.
		ScaleAnimation scale = new ScaleAnimation(0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		entrance.addAnimation(fade);
		entrance.addAnimation(scale);
		// Applies the first frame during the start offset, keeping the image invisible and shrunk
		// until the set begins instead of showing it at full size first.
		entrance.setFillBefore(true);
		image.startAnimation(entrance);

		entrance.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Only the end y is non-zero: the image moves down by 2% of its own height.
				TranslateAnimation drift = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, .02f
				);

				drift.setDuration(2 * 1000);
				// The repeat listener below casts the animation's interpolator back to
				// ToggleInterpolator, so replacing this interpolator with another type would make
				// that cast fail.
				drift.setInterpolator(new ToggleInterpolator());
				drift.setRepeatCount(Animation.INFINITE);
				drift.setRepeatMode(Animation.INFINITE);

				drift.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
						Interpolator interpolator = animation.getInterpolator();
						// Flipping on every repeat makes the passes alternate, down then back up.
						ToggleInterpolator.toggle((ToggleInterpolator) interpolator);
					}
				});

				image.startAnimation(drift);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Title, version and link start at 600, 1000 and 1500 ms and each runs 900 ms, so they are
		// fully shown at 1500, 1900 and 2400 ms.
		AlphaAnimation titleFade = new AlphaAnimation(0, 1);
		titleFade.setInterpolator(new DecelerateInterpolator());
		titleFade.setDuration(900);
		titleFade.setStartOffset(600);
		titleFade.setFillBefore(true);
		rootView.findViewById(R.id.dialog_about_title).startAnimation(titleFade);

		AlphaAnimation versionFade = new AlphaAnimation(0, 1);
		versionFade.setInterpolator(new DecelerateInterpolator());
		versionFade.setDuration(900);
		versionFade.setStartOffset(1000);
		versionFade.setFillBefore(true);
		rootView.findViewById(R.id.dialog_about_version).startAnimation(versionFade);

		AlphaAnimation linkFade = new AlphaAnimation(0, 1);
		linkFade.setInterpolator(new DecelerateInterpolator());
		linkFade.setDuration(900);
		linkFade.setStartOffset(1500);
		linkFade.setFillBefore(true);
		rootView.findViewById(R.id.dialog_about_link).startAnimation(linkFade);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// Runs after super.onStart, so this full-screen size replaces the 300 dp width the base
		// class set.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		ColorUtils.applyThemeWithTint(getView(), AppSettings.getThemeId(), ColorUtils.DEFAULT_TINT);
	}

	// Reverses its curve on each toggle so the repeating translation moves back and forth.
	public static class ToggleInterpolator implements Interpolator {
		private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		private boolean reversed = false;

		public static void toggle(ToggleInterpolator interpolator) {
			interpolator.flip();
		}

		private void flip() {
			reversed = !reversed;
		}

		/**
		 * When reversed the curve is mirrored as 1 - f(input): input 0 gives 1 and input 1 gives
		 * 0, so the translation runs from its end point back to its start.
		 */
		public float getInterpolation(float input) {
			float result;
			if (reversed)
				result = 1 - interpolator.getInterpolation(input);
			else
				result = interpolator.getInterpolation(input);
			return result;
		}
	}
}
