/*
 * Runs the finger-menu step of the help overlay: a looping animation on LongPressRing and
 * FingerMenuDemo plays until the real FingerMenu reports being shown and then dismissed, at which
 * point the demo fades out and the next button fades in. onCreateView wires the views, builds one
 * AnimatorSet from seven ValueAnimators made by createAnimator, and starts it. The animatorSet
 * field is the shared switch: every update hook returns early once it is null, and stopAnimations
 * nulls it, both when the real menu is dismissed and in onDestroy. The next button calls
 * FinalWordsHelpDialog.showIfEnabled and dismisses this dialog 500 ms later.
 */
package ru.ixtelor.dubsteponline.dialogs.help;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.ixtelor.dubsteponline.controls.FingerMenu;
import ru.ixtelor.dubsteponline.controls.help.FingerMenuDemo;
import ru.ixtelor.dubsteponline.controls.help.LongPressRing;
import ru.ixtelor.dubsteponline.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.TaskBody;
import unnamed.ThemeColors;
import unnamed.Resources2;
import unnamed.TintUtils;

public class FingerMenuHelpDialog extends BaseDialogFragment {
	public static final String TAG = "FingerMenuHelpDialog";
	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.FingerMenuHelpDialog";

	/**
	 * Non-null only while the looping animation is set up and running; stopAnimations sets it to
	 * null, and each update hook reads it to decide whether to keep writing to the views.
	 */
	public AnimatorSet animatorSet;

	/**
	 * Creates a fresh instance and shows it under FRAGMENT_TAG.
	 */
	public static void display(@NonNull FragmentManager fragmentManager) {
		FingerMenuHelpDialog fragment = new FingerMenuHelpDialog();
		fragment.show(fragmentManager, FRAGMENT_TAG);
	}

	/**
	 * Event 4 is the one registered in onCreate; it re-tints the whole view with the theme's
	 * current color, as onStart does.
	 */
	@Override
	public void onDialogEvent(int event, Object... args) {
		switch (event) {
			case 4: {
				TintUtils.applyTint(getView(), ThemeColors.currentColor());
			} break;
		}
	}

	/**
	 * Hooks that createAnimator forwards to, one instance per child animator of the looping set.
	 */
	public static interface AnimatorCallback {
		void onUpdate(@NonNull ValueAnimator valueAnimator);
		void onEnd(@NonNull ValueAnimator valueAnimator);
		void onStart(@NonNull ValueAnimator valueAnimator);
	}

	/**
	 * Builds a float animator from "from" to "to" after startOffset ms, lasting duration ms, and
	 * routes its start, end and update events to callback. The cast to ValueAnimator in each
	 * listener holds because the listener is attached only to this animator. Cancel and repeat are
	 * ignored, so a cancelled animator still reaches callback.onEnd through the end event Android
	 * sends after a cancel.
	 */
	public final ValueAnimator createAnimator(int startOffset, int duration, float from, float to, Interpolator interpolator, @NonNull final AnimatorCallback callback) {
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
		valueAnimator.setStartDelay(startOffset);
		valueAnimator.setDuration(duration);
		valueAnimator.setInterpolator(interpolator);

		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				callback.onStart((ValueAnimator) animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				callback.onEnd((ValueAnimator) animation);
			}

			@Override
			public void onAnimationCancel(Animator animation) { }
			@Override
			public void onAnimationRepeat(Animator animation) { }
		});

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				callback.onUpdate(animation);
			}
		});

		return valueAnimator;
	}

	/**
	 * Safe to call more than once: after the first call the field is null and nothing happens.
	 */
	public final void stopAnimations() {
		if (animatorSet != null) {
			// Listeners added with addListener are removed from every child, so end() below runs
			// none of the onEnd hooks; update listeners are a separate list and stay attached,
			// which is why they check the field.
			ArrayList<Animator> animatorsList = animatorSet.getChildAnimations();
			for (Animator animator : animatorsList) {
				animator.removeAllListeners();
			}
			// Removing the set's own listener stops the loop listener from calling start() again
			// when end() finishes the set.
			animatorSet.removeAllListeners();
			// Update hooks check this field and stop writing to the views once it is null, so it
			// is cleared before end() runs them with the final values.
			AnimatorSet set = animatorSet;
			animatorSet = null;
			set.end();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Registers for event 4 before the base onCreate runs.
		setEventIds(4);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View fragmentView = inflater.inflate(Resources2.Layout.help_overlay_finger_menu, container, false);
		final View tryYourselfHint = fragmentView.findViewById(Resources2.Id.help_overlay_try_yourself_hint);
		final View nextBtn = fragmentView.findViewById(Resources2.Id.help_overlay_next_btn);
		final LongPressRing longPressRing = fragmentView.findViewById(Resources2.Id.help_overlay_finger_long_press_ring);
		final FingerMenuDemo fingerMenuDemo = fragmentView.findViewById(Resources2.Id.help_overlay_finger_menu_demo);
		final FingerMenu fingerMenu = fragmentView.findViewById(Resources2.Id.finger_menu_overlay);
		final View dummyView = fragmentView.findViewById(Resources2.Id.help_overlay_finger_menu_dummy);
		// Item ids 0 to 3 are placed in slots 0 to 3 of the real menu.
		fingerMenu.setMenuItem(new FingerMenu.MenuItem(0, Resources2.Strings.finger_menu_share, Resources2.Drawable2.ic_menu_share), 0);
		fingerMenu.setMenuItem(new FingerMenu.MenuItem(1, Resources2.Strings.finger_menu_stream, Resources2.Drawable2.ic_bitrate_128), 1);
		fingerMenu.setMenuItem(new FingerMenu.MenuItem(2, Resources2.Strings.finger_menu_search, Resources2.Drawable2.ic_menu_search), 2);
		fingerMenu.setMenuItem(new FingerMenu.MenuItem(3, Resources2.Strings.finger_menu_eq, Resources2.Drawable2.ic_menu_eq), 3);

		if (longPressRing.getVisibility() == View.GONE) { // no demo ring in the layout: skip the animated demo

			((ViewGroup)fingerMenu.getParent()).removeView(fingerMenu);
			// In this branch no AnimatorSet is built, so animatorSet stays null and the
			// stopAnimations call in onDestroy does nothing; the next button and dummy view are
			// shown at once.
			nextBtn.setVisibility(View.VISIBLE);
			tryYourselfHint.setVisibility(View.INVISIBLE);
			dummyView.setVisibility(View.VISIBLE);
			return fragmentView;

		} else {
			fingerMenu.setOnMenuStateChangedListener(new FingerMenu.OnMenuStateChangedListener() {
				// Time of the last onShown, on the elapsed-realtime clock, which keeps counting
				// during sleep and ignores wall-clock changes.
				private long shownAt;

				@Override
				public void onShown() {
					shownAt = SystemClock.elapsedRealtime();
				}

				@Override
				public void onDismissed() {
					long now = SystemClock.elapsedRealtime();
					// A menu closed too soon after opening is ignored: shown at 10,000 ms and
					// dismissed at 10,300 ms gives 300, below 500, so the demo keeps running and
					// the menu stays in place.
					if ((now - shownAt) < 500) {
						return;
					}

					// The looping set is stopped first so its update hooks stop writing to the
					// ring and demo while they fade.
					stopAnimations();

					Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					// Fill-after keeps the ring at alpha 0 from the end of the fade until the
					// listener sets it GONE.
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setInterpolator(new DecelerateInterpolator());

					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							longPressRing.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});

					longPressRing.startAnimation(alphaAnimation);

					alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setInterpolator(new DecelerateInterpolator());
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							fingerMenuDemo.setVisibility(View.GONE);
						}
						@Override public void onAnimationStart(Animation animation) {}
						@Override public void onAnimationRepeat(Animation animation) {}
					});

					fingerMenuDemo.startAnimation(alphaAnimation);

					((ViewGroup)fingerMenu.getParent()).removeView(fingerMenu);

					// The real menu has just been taken out of its parent, so it cannot report
					// another show or dismissal.
					alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setInterpolator(new DecelerateInterpolator());
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							// INVISIBLE rather than GONE keeps the hint's space in the layout.
							tryYourselfHint.setVisibility(View.INVISIBLE);
						}
						@Override public void onAnimationStart(Animation animation) {}
						@Override public void onAnimationRepeat(Animation animation) {}
					});
					tryYourselfHint.startAnimation(alphaAnimation);

					alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
					// With a 1500 ms offset and fill-before, the button sits at alpha 0 and fades
					// in from 1500 to 2500 ms, after the 1000 ms fade-outs have finished.
					alphaAnimation.setStartOffset(1500);
					alphaAnimation.setFillBefore(true);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setInterpolator(new DecelerateInterpolator());
					// The view must be VISIBLE for its alpha animation to be drawn.
					nextBtn.setVisibility(View.VISIBLE);
					nextBtn.startAnimation(alphaAnimation);

					dummyView.setVisibility(View.VISIBLE);
					alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
					alphaAnimation.setStartOffset(1500);
					alphaAnimation.setFillBefore(true);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setInterpolator(new DecelerateInterpolator());
					dummyView.startAnimation(alphaAnimation);
				}
			});
		}

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FinalWordsHelpDialog.showIfEnabled(getFragmentManager());
				// The next dialog is shown first and this one dismissed 500 ms later, so the two
				// overlap briefly instead of leaving a gap.
				MT.postToUiDelayed(new TaskBody() {
					@Override
					public void execute() {
						dismissAllowingStateLoss();
					}
				}, 500);
			}
		});

		// Both stay hidden until the real menu is held long enough and dismissed, which fades them
		// in.
		dummyView.setVisibility(View.INVISIBLE);
		nextBtn.setVisibility(View.INVISIBLE);

		// The hint fades in only on first creation, over 6000 to 7000 ms; after recreation it is
		// left as the layout sets it.
		if (savedInstanceState == null) {
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setStartOffset(6000);
			animation.setFillBefore(true);
			animation.setDuration(1000);
			animation.setInterpolator(new DecelerateInterpolator());
			tryYourselfHint.startAnimation(animation);
		}

		// The loop listener restarts this local set object, which stays reachable to it even after
		// the field is nulled.
		final AnimatorSet set = new AnimatorSet();
		animatorSet = set;
		// Every start waits 1500 ms before the first child animator runs.
		animatorSet.setStartDelay(1500);
		animatorSet.addListener(new Animator.AnimatorListener() {
			// cancel() reports onAnimationCancel before onAnimationEnd, so this flag keeps a
			// cancelled set from restarting itself.
			private boolean cancelled = false;
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationCancel(Animator animation) { cancelled = true; }
			@Override public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				// loop the demo until cancelled
				if (!cancelled)
					set.start();
			}
		});

		// Timeline after the set's delay, in ms: circle grows 0–700; ring sweeps 0 to 360 degrees
		// over 700–1700; ring and circle shrink and fade 1500–2000 while the demo menu opens; item
		// selection steps 2000–4100; circle shrinks away 4300–4600; demo menu closes 4500–5000.
		// The set ends when the last child ends, and the loop listener then restarts it.
		animatorSet.playTogether(
				createAnimator(0, 700, 0.0f, 1.0f, new OvershootInterpolator(), new AnimatorCallback() {
					@Override
					public void onStart(@NonNull ValueAnimator valueAnimator) {
						// The first child's start resets ring and demo state, so each loop begins
						// from the same picture whatever the last loop left behind.
						if (animatorSet == null) return;
						fingerMenuDemo.setTransitionFraction(0.0f);
						longPressRing.setRingAlpha(1.0f);
						longPressRing.setRingScale(1.0f);
						longPressRing.setRingSweepAngle(0.0f);
						longPressRing.setCircleScale(0.0f);
					}

					@Override
					public void onEnd(@NonNull ValueAnimator valueAnimator) {
						// End hooks write the exact final value, since the last update frame may
						// fall short of the target.
						longPressRing.setCircleScale(1.0f);
					}

					@Override
					public void onUpdate(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
						float s = (float)valueAnimator.getAnimatedValue();
						longPressRing.setCircleScale(s);
					}
				}),

				createAnimator(700, 1000, 0.0f, 360.0f, new AccelerateDecelerateInterpolator(), new AnimatorCallback() {
					@Override
					public void onStart(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
					}

					@Override
					public void onEnd(@NonNull ValueAnimator valueAnimator) {
						longPressRing.setRingSweepAngle(360.0f);
					}

					@Override
					public void onUpdate(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
						float s = (float)valueAnimator.getAnimatedValue();
						longPressRing.setRingSweepAngle(s);
					}
				}),


				createAnimator(1500, 500, 1.0f, 0.0f, new AccelerateDecelerateInterpolator(), new AnimatorCallback() {
					@Override
					public void onStart(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
					}

					@Override
					public void onEnd(@NonNull ValueAnimator valueAnimator) {
						longPressRing.setRingScale(0.0f);
						longPressRing.setRingAlpha(0.0f);
						longPressRing.setCircleScale(0.5f);
					}

					@Override
					public void onUpdate(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
						float s = (float) valueAnimator.getAnimatedValue();
						// With s at 0.5 the ring and circle scale to 0.75 and the ring alpha to
						// 0.5; the scales go from 1 down to 0.5 as s goes from 1 to 0.
						longPressRing.setRingScale(0.5f + 0.5f * s);
						longPressRing.setRingAlpha(s);
						longPressRing.setCircleScale(0.5f + 0.5f * s);
					}
				}),

				createAnimator(1500, 500, 0.0f, 1.0f, new AccelerateDecelerateInterpolator(), new AnimatorCallback() {
					@Override
					public void onStart(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
					}

					@Override
					public void onEnd(@NonNull ValueAnimator valueAnimator) {
						fingerMenuDemo.setTransitionFraction(1.0f);
						fingerMenuDemo.setSelectedItem(-1);
					}

					@Override
					public void onUpdate(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
						float s = (float)valueAnimator.getAnimatedValue();
						fingerMenuDemo.setTransitionFraction(s);
					}
				}),

				createAnimator(2000, 2100, -2.0f, 5.0f, new LinearInterpolator(), new AnimatorCallback() {
					@Override
					public void onStart(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
					}

					@Override
					public void onEnd(@NonNull ValueAnimator valueAnimator) {
						// Clears the selection once the stepping run is over.
						fingerMenuDemo.setSelectedItem(-1);
					}

					@Override
					public void onUpdate(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
						float s = (float)valueAnimator.getAnimatedValue();
						// Negative values are forced to -5 because an int cast truncates toward
						// zero: -0.9 would become 0 and select item 0 early. The value runs from
						// -2 to 5 over 2100 ms, so the first 600 ms stay at -5, then each whole
						// step of 300 ms selects the next index; at 1200 ms into the run the value
						// is 2 and item 2 is selected.
						if (s < 0) s = -5.0f;
						fingerMenuDemo.setSelectedItem((int)s);
					}
				}),

				createAnimator(4500, 500, 1.0f, 0.0f, new AccelerateDecelerateInterpolator(), new AnimatorCallback() {
					@Override
					public void onStart(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
					}

					@Override
					public void onEnd(@NonNull ValueAnimator valueAnimator) {
						fingerMenuDemo.setTransitionFraction(0.0f);
					}

					@Override
					public void onUpdate(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
						float s = (float)valueAnimator.getAnimatedValue();
						fingerMenuDemo.setTransitionFraction(s);
					}
				}),

				createAnimator(4300, 300, 0.5f, 0.0f, new AccelerateDecelerateInterpolator(), new AnimatorCallback() {
					@Override
					public void onStart(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
					}

					@Override
					public void onEnd(@NonNull ValueAnimator valueAnimator) {
						longPressRing.setCircleScale(0.0f);
					}

					@Override
					public void onUpdate(@NonNull ValueAnimator valueAnimator) {
						if (animatorSet == null) return;
						float s = (float) valueAnimator.getAnimatedValue();
						longPressRing.setCircleScale(s);
					}
				})
		);

		set.start();

		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the loop so update hooks no longer touch this dialog's views after it is
		// destroyed.
		stopAnimations();
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// Not cancelable, so back and outside touches do not close it; it closes through the next
		// button's delayed dismiss.
		dialog.setCancelable(false);
		// Stretches the dialog window to fill the screen and fades it in and out through the
		// window animation style.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setWindowAnimations(Resources2.Style.AlphaTransitionDialogAnimation);

		View view = getView();
		TintUtils.applyTint(view, ThemeColors.currentColor());
	}
}
