/*
 * Shows the first, full-screen and non-cancelable step of the help sequence and records in default
 * shared preferences whether the sequence has been seen. The flag under PREF_SHOW_HELP_SEQUENCE
 * defaults to true, and it counts as seen only after markHelpSequenceSeen stores false, so
 * showIfNotSeen keeps showing the dialog until then. Okay marks the sequence seen and dismisses;
 * Continue opens MainMenuHelpDialog and dismisses without marking it.
 */
package ru.ixtelor.dubsteponlinepro.dialogs.help;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Task;

public class FirstWordsHelpDialog extends BaseDialogFragment {
    private final static String TAG = "MainMenuHelpDialog";

    public final static String MAIN_MENU_TAG = "_ru.ixtelor.dubsteponlinepro.MainMenuHelpDialog";
    public final static String PREF_SHOW_HELP_SEQUENCE = "show_help_sequence";

    public static void showIfNotSeen(FragmentManager fm)
    {
        if (hasSeenHelpSequence()) {
            return;
        }

        new FirstWordsHelpDialog().show(fm, MAIN_MENU_TAG);
    }

    public static boolean hasSeenHelpSequence()
    {
        // A missing key counts as not seen, because getBoolean returns the default true, for
        // example on a fresh install. Only a stored false makes this return true.
        return PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance).getBoolean(PREF_SHOW_HELP_SEQUENCE, true) == false;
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
        View fragment_help = inflater.inflate(R.layout.dialog_help_main_menu, container, false);

        final View tvLabel1 = fragment_help.findViewById(R.id.tvLabel1);
        final View tvLabel2 = fragment_help.findViewById(R.id.tvLabel2);

        fragment_help.findViewById(R.id.ivOkay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismissAndMarkSeen(v);
            }
        });

        fragment_help.findViewById(R.id.ivContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openMainMenuHelp(v);
            }
        });

        // Fade-ins run on first creation only: label 1 after 1.5 s and label 2 after 5 s, each
        // over 1 s. A recreated dialog gives them no fade-in.
        if (savedInstanceState == null) {

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setStartOffset(1500);
            alphaAnimation.setFillBefore(true);
            alphaAnimation.setDuration(1 * 1000);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            tvLabel1.startAnimation(alphaAnimation);

            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setStartOffset(5 * 1000);
            alphaAnimation.setFillBefore(true);
            alphaAnimation.setDuration(1 * 1000);
            alphaAnimation.setInterpolator(new DecelerateInterpolator());
            tvLabel2.startAnimation(alphaAnimation);
        }

        return fragment_help;
    }

    private void dismissAndMarkSeen(View anchor)
    {
        // The flag is written before the delayed dismissal, so a showIfNotSeen call in the next
        // 500 ms already skips the dialog.
        markHelpSequenceSeen();

        MT.postDelayed(new Task() {
            @Override
            public void run()
            {
                dismissAllowingStateLoss();
            }
        }, 500);
    }

    private void openMainMenuHelp(View anchor)
    {
        // The sequence flag is left unchanged here, so this step shows again later unless
        // something else calls markHelpSequenceSeen.
        MainMenuHelpDialog.showIn(getFragmentManager());

        MT.postDelayed(new Task() {
            @Override
            public void run()
            {
                dismissAllowingStateLoss();
            }
        }, 500);
    }

    public static void markHelpSequenceSeen()
    {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so hasSeenHelpSequence sees the change right away.
        PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance).edit().putBoolean(PREF_SHOW_HELP_SEQUENCE, false).apply();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        final Dialog dialog = getDialog();
        // Non-cancelable, so Back does not dismiss; the Okay and Continue handlers close it after
        // 500 ms.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.Animation);

        final View view = getView();

        ColorUtils.applyTheme(view, AppSettings.getUiTheme());
    }
}
