/*
 * Hosts a full-screen, non-cancelable help step built around a DrawerLayout. A label fades in
 * first; opening the drawer then locks it open and reveals a hint and the continue button. The
 * drawer listener and onViewStateRestored share the job of showing those two views, because the
 * listener runs only when the drawer actually opens. Event 4 and onStart both re-apply the current
 * UI theme.
 */
package ru.ixtelor.dubsteponlinepro.dialogs.help;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import androidx.drawerlayout.widget.DrawerLayout;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Task;

/**
 * Second help step. The hint and continue button appear from the drawer listener's onDrawerOpened,
 * or in onViewStateRestored for a drawer restored open. Continue opens FingerMenuHelpDialog.
 */
public class MainMenuHelpDialog extends BaseDialogFragment {
    private final static String TAG = "MainMenuHelpDialog";

    public final static String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.MainMenuHelpDialog";

    public static void showIn(FragmentManager fm)
    {
        new MainMenuHelpDialog().show(fm, FRAGMENT_TAG);
    }

    @Override
    public void onEvent(int eventId, Object... args)
    {
        if (eventId == 4) {
            ColorUtils.applyTheme(getView(), AppSettings.getUiTheme());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setEventIds(4);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragment_help = inflater.inflate(R.layout.dialog_help_menu_sections, container, false);

        final View tvLabel = fragment_help.findViewById(R.id.tvLabel);
        final View ivContinue = fragment_help.findViewById(R.id.ivContinue);
        final View tvDrawerHint = fragment_help.findViewById(R.id.tvDrawerHint);

        // Continue requests FingerMenuHelpDialog, then dismisses this dialog 500 ms later with
        // dismissAllowingStateLoss, which does not throw if state was already saved.
        ivContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FingerMenuHelpDialog.showIn(getFragmentManager());

                MT.postDelayed(new Task() {
                    @Override
                    public void run()
                    {
                        dismissAllowingStateLoss();
                    }
                }, 500);
            }
        });

        // Hidden on every creation, including recreation, until the drawer callback below or
        // onViewStateRestored shows them.
        ivContinue.setVisibility(View.INVISIBLE);
        tvDrawerHint.setVisibility(View.INVISIBLE);

        // First creation only: the label waits 7*500 = 3500 ms, then fades in over 2*500 = 1000
        // ms, so it is fully shown at 4.5 s.
        if (savedInstanceState == null) {
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setStartOffset(7 * 500);
            alphaAnimation.setFillBefore(true);
            alphaAnimation.setDuration(2 * 500);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            tvLabel.startAnimation(alphaAnimation);
        }

        final DrawerLayout drawerLayout = (DrawerLayout)fragment_help.findViewById(R.id.drawerlayout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                // Once opened, the drawer is locked open, so it can't be swiped closed while the
                // hint describes it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

                tvDrawerHint.setVisibility(View.VISIBLE);
                ivContinue.setVisibility(View.VISIBLE);

                // The hint fades in at once over 1 s. Continue waits 3 s and then fades over 1 s,
                // so it is fully opaque 4 s after the drawer opens. fillBefore keeps continue at
                // alpha 0 during the wait even though it is already VISIBLE.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setFillBefore(true);
                alphaAnimation.setDuration(1 * 1000);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                tvDrawerHint.startAnimation(alphaAnimation);

                alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setStartOffset(3 * 1000);
                alphaAnimation.setFillBefore(true);
                alphaAnimation.setDuration(1 * 1000);
                alphaAnimation.setInterpolator(new DecelerateInterpolator());
                ivContinue.startAnimation(alphaAnimation);
            }
        });

        return fragment_help;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // A drawer restored open fires no onDrawerOpened, so its views are shown here.
        final View view = getView();
        // Here the views are only made visible, with no fade-in.
        if (((DrawerLayout)view.findViewById(R.id.drawerlayout)).isDrawerOpen(Gravity.START)) {
            view.findViewById(R.id.ivContinue).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tvDrawerHint).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        final Dialog dialog = getDialog();
        // Back cannot close the dialog; the continue handler dismisses it.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.Animation);

        final View view = getView();

        // Applied on every start as well as on event 4, so the view always matches the current
        // theme setting when it becomes visible.
        ColorUtils.applyTheme(view, AppSettings.getUiTheme());
    }
}
