/*
 * Runs a full-screen, non-cancelable help dialog that loops a scripted long-press demo until the
 * user opens and then closes the real finger menu. onCreateView fills the four menu items. Unless
 * the ring is already gone in the inflated layout, it also builds an AnimatorSet of seven phase
 * animators whose listeners drive the ring and demo views, stores it in animatorSet and starts it.
 * The phase update and start callbacks do nothing once animatorSet is null. stopAnimations, run on
 * menu dismissal or in onDestroy, strips the listeners and clears the field, so the loop ends
 * without restarting. After the dismissal the demo fades out, and the continue button leads to
 * FinalWordsHelpDialog.
 */
package ru.ixtelor.dubsteponlinepro.dialogs.help;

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
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.controls.FingerMenu;
import ru.ixtelor.dubsteponlinepro.controls.help.FingerMenuDemo;
import ru.ixtelor.dubsteponlinepro.controls.help.LongPressRing;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Task;

public class FingerMenuHelpDialog extends BaseDialogFragment {
    /**
     * Callbacks for one timed phase of the demo loop. createPhaseAnimator forwards its
     * ValueAnimator's start, end and per-frame updates here; cancel and repeat are not forwarded.
     */
    public interface PhaseListener {
        void onPhaseUpdate(ValueAnimator animation);
        void onPhaseEnd(ValueAnimator animation);
        void onPhaseStart(ValueAnimator animator);
    }

    private final static String TAG = "FingerMenuHelpDialog";

    public final static String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.FingerMenuHelpDialog";

    /**
     * The running demo loop, or null when it was never built or stopAnimations has run. Phase
     * callbacks read it through getAnimatorSet and treat null as stopped.
     */
    private AnimatorSet animatorSet;

    public static void showIn(FragmentManager fm)
    {
        new FingerMenuHelpDialog().show(fm, FRAGMENT_TAG);
    }

    @Override
    public void onEvent(int eventId, Object... args)
    {
        // Event 4, registered in onCreate, re-applies the current UI theme to the whole view tree,
        // the same call onStart makes.
        if (eventId == 4) {
            ColorUtils.applyTheme(getView(), AppSettings.getUiTheme());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The event ids are set before the base onCreate runs; onEvent handles the one listed.
        setEventIds(4);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragment_help = inflater.inflate(R.layout.dialog_help_finger, container, false);

        final View tvLabel = fragment_help.findViewById(R.id.tvLabel);
        final View ivContinue = fragment_help.findViewById(R.id.ivContinue);

        final LongPressRing ring = (LongPressRing)fragment_help.findViewById(R.id.ring);
        final FingerMenuDemo demo = (FingerMenuDemo)fragment_help.findViewById(R.id.fingerendoyomenu);
        final FingerMenu menu = (FingerMenu)fragment_help.findViewById(R.id.fingermenu);
        final View tvThanks = fragment_help.findViewById(R.id.tvThanks);

        // The menu slots are filled 0 to 3, and each MenuItem's first argument equals its slot.
        menu.setMenuItem(new FingerMenu.MenuItem(0, R.string.finger_menu_item_0, R.drawable.help_section_mix), 0);
        menu.setMenuItem(new FingerMenu.MenuItem(1, R.string.finger_menu_item_1, R.drawable.help_section_autoendoyo), 1);
        menu.setMenuItem(new FingerMenu.MenuItem(2, R.string.finger_menu_item_2, R.drawable.help_section_phonemes), 2);
        menu.setMenuItem(new FingerMenu.MenuItem(3, R.string.finger_menu_item_3, R.drawable.help_section_letters), 3);

        // When the inflated layout already has the ring gone, no demo is built. The real menu is
        // removed, the end state (continue and thanks shown, label hidden) appears at once, and
        // animatorSet stays null.
        if (ring.getVisibility() == View.GONE) {
            final ViewGroup parent = (ViewGroup)menu.getParent();
            parent.removeView(menu);

            ivContinue.setVisibility(View.VISIBLE);
            tvLabel.setVisibility(View.INVISIBLE);
            tvThanks.setVisibility(View.VISIBLE);
        } else {
            menu.setOnMenuStateChangedListener(new FingerMenu.OnMenuStateChangedListener() {
                // Time of the latest onMenuShown. It starts at 0, so a dismissal reported before
                // any show always passes the 500 ms check.
                private long shownAt;

                @Override
                public void onMenuShown() {
                    shownAt = SystemClock.elapsedRealtime();
                }

                @Override
                public void onMenuDismissed() {
                    // ignore too fast dismiss
                    if (SystemClock.elapsedRealtime() - shownAt < 500) {
                        // A dismissal within 500 ms of showing is ignored, for example shown at
                        // 10000 ms and dismissed at 10300 ms; the demo keeps looping and the menu
                        // stays attached.
                        return;
                    }
                    // The loop is stopped first, so no phase callback keeps writing ring or demo
                    // state while those views fade out.
                    stopAnimationsOf(FingerMenuHelpDialog.this);

                    // Ring, demo and label each fade from opaque to transparent over 1 s.
                    // fillAfter holds alpha 0 until each end listener sets GONE or INVISIBLE.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setDuration(1 * 1000);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ring.setVisibility(View.GONE);
                        }
                    });
                    ring.startAnimation(alphaAnimation);

                    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setDuration(1 * 1000);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            demo.setVisibility(View.GONE);
                        }
                    });
                    demo.startAnimation(alphaAnimation);

                    // The real menu is detached at once rather than faded.
                    final ViewGroup parent = (ViewGroup)menu.getParent();
                    parent.removeView(menu);

                    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setDuration(1 * 1000);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tvLabel.setVisibility(View.INVISIBLE);
                        }
                    });
                    tvLabel.startAnimation(alphaAnimation);

                    // Continue and thanks become VISIBLE now but fade in only after a 1.5 s
                    // offset, once the 1 s fade-outs are done. fillBefore holds them at alpha 0
                    // during the offset, so they don't flash.
                    alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setStartOffset(1500);
                    alphaAnimation.setFillBefore(true);
                    alphaAnimation.setDuration(1 * 1000);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    ivContinue.setVisibility(View.VISIBLE);
                    ivContinue.startAnimation(alphaAnimation);

                    tvThanks.setVisibility(View.VISIBLE);

                    alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setStartOffset(1500);
                    alphaAnimation.setFillBefore(true);
                    alphaAnimation.setDuration(1 * 1000);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    tvThanks.startAnimation(alphaAnimation);
                }
            });

            ivContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The final dialog is requested first, and this one is dismissed 500 ms later.
                    // dismissAllowingStateLoss does not throw if the activity state was saved in
                    // between.
                    FinalWordsHelpDialog.showIfNeeded(getFragmentManager());

                    MT.postDelayed(new Task() {
                        @Override
                        public void run()
                        {
                            dismissAllowingStateLoss();
                        }
                    }, 500);
                }
            });

            // In the demo branch the end-state views start hidden, and only the menu dismissal
            // above reveals them.
            tvThanks.setVisibility(View.INVISIBLE);
            ivContinue.setVisibility(View.INVISIBLE);

            // The label fades in after 6 s only on first creation; a recreated dialog gives it no
            // fade-in.
            if (savedInstanceState == null) {
                final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setStartOffset(6 * 1000);
                alphaAnimation.setFillBefore(true);
                alphaAnimation.setDuration(1 * 1000);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                tvLabel.startAnimation(alphaAnimation);
            }

            // Phase delays below count from the end of this 1.5 s set delay, which applies again
            // on every restart. The last phase ends at 5000 ms, so one pass takes about 6.5 s.
            final AnimatorSet set = new AnimatorSet();
            set.setStartDelay(1 * 1500);
            // loop the demo until it gets cancelled
            set.addListener(new Animator.AnimatorListener() {
                // Only cancel() stops the restart. stopAnimations removes this listener before
                // end() instead.
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        // Restarting from onAnimationEnd makes the set loop indefinitely, and each
                        // pass re-runs phase 0's reset in onPhaseStart.
                        set.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // All seven phases start together and are staggered only by their own delays, in ms
            // after the set delay: circle pop 0–700, ring sweep 700–1700, ring fade 1500–2000,
            // demo in 1500–2000, item walk 2000–4100, circle shrink 4300–4600, demo out 4500–5000.
            set.playTogether(
                    createPhaseAnimator(0 * 1500, 700, 0.0f, 1.0f, new OvershootInterpolator(), new PhaseListener() {
                        @Override
                        public void onPhaseUpdate(ValueAnimator animation) {
                            // Updates that arrive after stopAnimations has cleared the field are
                            // dropped, so a stopped demo is no longer redrawn.
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                            ring.setCircleScale((Float)animation.getAnimatedValue());
                        }

                        @Override
                        public void onPhaseEnd(ValueAnimator animation) {
                            // Fixes the circle at scale 1 whatever the last update frame set.
                            ring.setCircleScale(1.0f);
                        }
                        @Override
                        public void onPhaseStart(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                            // Phase 0 begins each pass, so it resets everything: demo fraction 0,
                            // ring fully opaque at scale 1 with no sweep, and no circle.
                            demo.setTransitionFraction(0.0f);
                            ring.setRingAlpha(1.0f);
                            ring.setRingScale(1.0f);
                            ring.setRingSweepAngle(0.0f);
                            ring.setCircleScale(0.0f);
                        }
                    }),

                    createPhaseAnimator(700, 1000, 0.0f, 360.0f, new AccelerateDecelerateInterpolator(), new PhaseListener() {
                        @Override
                        public void onPhaseUpdate(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                            // The sweep grows from 0 to 360 degrees over 1 s, easing in and out,
                            // and overlaps the ring fade for its last 200 ms.
                            ring.setRingSweepAngle((Float)animation.getAnimatedValue());
                        }

                        @Override
                        public void onPhaseEnd(ValueAnimator animation) {
                            ring.setRingSweepAngle(360.0f);
                        }
                        @Override
                        public void onPhaseStart(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                        }
                    }),

                    createPhaseAnimator(1 * 1500, 500, 1.0f, 0.0f, new AccelerateDecelerateInterpolator(), new PhaseListener() {
                        @Override
                        public void onPhaseUpdate(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }

                            // One value drives three properties. Alpha falls from 1 to 0 while
                            // scale = alpha*0.5+0.5 falls from 1 to 0.5; for example, alpha 0.4
                            // gives scale 0.7.
                            final float alpha = (Float)animation.getAnimatedValue();
                            final float scale = alpha * 0.5f + 0.5f;

                            ring.setRingScale(scale);
                            ring.setRingAlpha(alpha);
                            ring.setCircleScale(scale);
                        }

                        @Override
                        public void onPhaseEnd(ValueAnimator animation) {
                            // The end state hides the ring (scale and alpha 0) but leaves the
                            // circle at 0.5, the value the circle-shrink phase starts from.
                            ring.setRingScale(0.0f);
                            ring.setRingAlpha(0.0f);
                            ring.setCircleScale(0.5f);
                        }
                        @Override
                        public void onPhaseStart(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                        }
                    }),

                    createPhaseAnimator(1 * 1500, 500, 0.0f, 1.0f, new AccelerateDecelerateInterpolator(), new PhaseListener() {
                        @Override
                        public void onPhaseUpdate(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                            final float value = (Float)animation.getAnimatedValue();
                            // The demo's transition fraction rises from 0 to 1 while the ring
                            // fades.
                            demo.setTransitionFraction(value);
                        }

                        @Override
                        public void onPhaseEnd(ValueAnimator animation) {
                            demo.setTransitionFraction(1.0f);
                            // Clears the selection with -1, the same value the item walk ends on.
                            demo.setSelectedItem(-1);
                        }
                        @Override
                        public void onPhaseStart(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                        }
                    }),

                    createPhaseAnimator(2000, 700 * 3, -0.4f * 5, 5.0f, new LinearInterpolator(), new PhaseListener() {
                        @Override
                        public void onPhaseUpdate(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                            float value = (Float)animation.getAnimatedValue();
                            // The value runs linearly from -2 to 5 over 2.1 s, one unit per 300
                            // ms. Negatives become -5 because the int cast would turn -0.5 into
                            // item 0. So the first 600 ms select -5, then items 0, 1, 2, 3 and 4
                            // follow for 300 ms each.
                            if (value < 0) {
                                value = -5.0f;
                            }
                            demo.setSelectedItem((int)value);
                        }

                        @Override
                        public void onPhaseEnd(ValueAnimator animation) {
                            // The selection is cleared after the walk, so its final value of 5 is
                            // not kept.
                            demo.setSelectedItem(-1);
                        }
                        @Override
                        public void onPhaseStart(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                        }
                    }),

                    createPhaseAnimator(3 * 1500, 500, 1.0f, 0.0f, new AccelerateDecelerateInterpolator(), new PhaseListener() {
                        @Override
                        public void onPhaseUpdate(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                            final float value = (Float)animation.getAnimatedValue();
                            // The same fraction as the demo-in phase, now falling from 1 to 0, so
                            // the demo is back at its start state before the loop restarts.
                            demo.setTransitionFraction(value);
                        }

                        @Override
                        public void onPhaseEnd(ValueAnimator animation) {
                            demo.setTransitionFraction(0.0f);
                        }
                        @Override
                        public void onPhaseStart(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                        }
                    }),

                    createPhaseAnimator(4300, 300, 0.5f, 0.0f, new AccelerateDecelerateInterpolator(), new PhaseListener() {
                        @Override
                        public void onPhaseUpdate(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                            final float value = (Float)animation.getAnimatedValue();
                            // The circle shrinks from the 0.5 left by the ring-fade phase down to
                            // 0.
                            ring.setCircleScale(value);
                        }

                        @Override
                        public void onPhaseEnd(ValueAnimator animation) {
                            ring.setCircleScale(0.0f);
                        }
                        @Override
                        public void onPhaseStart(ValueAnimator animation) {
                            if (getAnimatorSet(FingerMenuHelpDialog.this) == null) { return; }
                        }
                    })
            );
            // Stored before start(), so the null guards in the phase callbacks find the set in
            // place.
            animatorSet = set;
            set.start();
        }

        return fragment_help;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop after the base teardown. stopAnimations does nothing if the menu
        // dismissal already stopped it.
        stopAnimations();
    }

    /**
     * Builds one phase: a float ValueAnimator from valueFrom to valueTo with its own delay and
     * duration in ms and its own easing, forwarding start, end and every frame to listener. Inside
     * the AnimatorSet the delay counts from the set's own start.
     */
    private ValueAnimator createPhaseAnimator(int startDelay, int duration, float valueFrom, float valueTo, Interpolator interpolator, final PhaseListener listener) {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(valueFrom, valueTo);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onPhaseStart((ValueAnimator)animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onPhaseEnd((ValueAnimator)animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onPhaseUpdate(animation);
            }
        });

        return valueAnimator;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        final Dialog dialog = getDialog();
        // Back does not close the dialog; the continue button's handler is what dismisses it.
        dialog.setCancelable(false);
        // The window is stretched to full screen on every start, replacing the dialog's default
        // wrap size.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.Animation);

        final View view = getView();

        // The theme is applied on every start, not only when event 4 arrives.
        ColorUtils.applyTheme(view, AppSettings.getUiTheme());
    }

    /**
     * Static route from the anonymous listeners in onCreateView to this instance's stopAnimations.
     */
    public static void stopAnimationsOf(FingerMenuHelpDialog dialog)
    {
        dialog.stopAnimations();
    }

    /**
     * Lets phase callbacks check whether the loop has been stopped; null means stopped or never
     * built.
     */
    public static AnimatorSet getAnimatorSet(FingerMenuHelpDialog dialog)
    {
        return dialog.animatorSet;
    }

    /**
     * Child and set listeners are removed before end(), so end() fires no onPhaseEnd snaps and
     * does not restart the loop. The field is cleared before end(), which turns the update
     * callbacks end() fires into no-ops. A second call does nothing.
     */
    private void stopAnimations() {
        if (animatorSet != null) {
            for (Animator animator : animatorSet.getChildAnimations()) {
                animator.removeAllListeners();
            }
            animatorSet.removeAllListeners();
            AnimatorSet set = animatorSet;
            animatorSet = null;
            set.end();
        }
    }
}
