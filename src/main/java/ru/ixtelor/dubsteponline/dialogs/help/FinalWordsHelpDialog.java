/*
 * Closing overlay of the help sequence: a full-screen, non-cancelable dialog whose content fades
 * in and which closes itself after a delay. showIfEnabled checks the show_help_sequence
 * preference, which defaults to true. It then shows the dialog and marks the help as seen through
 * FirstWordsHelpDialog and NoiseApp. onCreateView schedules the auto-close, which also posts
 * player event 10, and runs the fade only on a fresh creation. onStart sizes and locks the window.
 */
package ru.ixtelor.dubsteponline.dialogs.help;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import ru.ixtelor.dubsteponline.NoiseApp;
import ru.ixtelor.dubsteponline.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.Resources2;
import unnamed.PlayerEvents;
import unnamed.ThemeColors;
import unnamed.TaskBody;
import unnamed.TintUtils;

public class FinalWordsHelpDialog extends BaseDialogFragment
{
    public static final String TAG                    = FinalWordsHelpDialog.class.getSimpleName();
    public final static String FRAGMENT_TAG            = "_ru.ixtelor.dubsteponlinepro.FinalWordsHelpDialog";
    public final static String SHOW_HELP_SEQUENCE_PREF_KEY = "show_help_sequence";

    /**
     * Shows the final help dialog if the help sequence is enabled.
     *
     * @param manager A fragment manager.
     */
    public static void showIfEnabled(final FragmentManager manager)
    {
        // The preference key is read from the default SharedPreferences of the application
        // context, so a missing value still shows the overlay.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance);

        if (!preferences.getBoolean(SHOW_HELP_SEQUENCE_PREF_KEY, true))
            return;

        new FinalWordsHelpDialog().show(manager, FRAGMENT_TAG);
        FirstWordsHelpDialog.markHelpSeen();
        NoiseApp.setHelpSequenceShown();
    }

    @Override
    public void onDialogEvent(int eventId, Object... params){
        switch (eventId) {
            case 4:
                TintUtils.applyTint(getView(), ThemeColors.currentColor());
                return;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        setEventIds(4);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(Resources2.Layout.help_overlay_final_words, container, false);
        final View content = root.findViewById(Resources2.Id.help_overlay_final_words);

        // Close the overlay automatically after a delay
        MT.postToUiDelayed(new TaskBody()
        {
            @Override
            public void run()
            {
                // getFragmentManager is null once the fragment is detached, so dismissing is
                // skipped then, but event 10 is still posted.
                if (getFragmentManager() != null)
                    dismissAllowingStateLoss();

                PlayerEvents.post(10);
            }
        }, 4500L);

        // A non-null saved state means a recreation, so the fade is not replayed.
        if (savedInstanceState == null)
        {
            final Animation transition = new AlphaAnimation(0F, 1F);
            transition.setStartOffset(1500L); // Short animation delay
            // Keeps the content at alpha 0 during the start offset instead of showing it fully
            // first.
            transition.setFillBefore(true);
            transition.setDuration(1000L);
            transition.setInterpolator(new DecelerateInterpolator());
            content.startAnimation(transition);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        // Back press and outside touches cannot close the overlay, so only the timer ends it.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(Resources2.Style.AlphaTransitionDialogAnimation);

        TintUtils.applyTint(getView(), ThemeColors.currentColor());
    }
}
