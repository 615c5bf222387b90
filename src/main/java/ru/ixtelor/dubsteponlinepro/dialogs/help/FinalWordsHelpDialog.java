/*
 * Shows a full-screen help screen that cannot be cancelled, with a logo that fades in, and
 * dismisses itself after 4.5 seconds. showIfNeeded shows it only while the KEY_SHOW_HELP_SEQUENCE
 * preference is true. It then marks the help sequence seen through FirstWordsHelpDialog and calls
 * NoiseApp.restart. Event id 4 and onStart apply the theme color.
 */
package ru.ixtelor.dubsteponlinepro.dialogs.help;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.Analytics;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Task;

public class FinalWordsHelpDialog extends BaseDialogFragment {
    private static final String TAG = "FinalWordsHelpDialog";

    public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.FinalWordsHelpDialog";

    public static final String KEY_SHOW_HELP_SEQUENCE = "show_help_sequence";

    public static void showIfNeeded(FragmentManager fm) {
        // A missing preference counts as true, so the dialog keeps showing until the flag is
        // stored as false.
        if (!PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance)
                .getBoolean(KEY_SHOW_HELP_SEQUENCE, true)) {
            return;
        }

        DialogFragment dialog = new FinalWordsHelpDialog();
        dialog.show(fm, FRAGMENT_TAG);

        FirstWordsHelpDialog.markHelpSequenceSeen();
        NoiseApp.restart();
    }

    @Override
    public void onEvent(int eventType, Object... args) {
        switch (eventType) {
            case 4:
                ColorUtils.applyColor(getView(), AppSettings.getThemeColor());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setEventIds(4);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_help_final, container, false);
        final View logoView = v.findViewById(R.id.logo);

        // Close the dialog automatically after a short delay
        MT.postDelayed(new Task() {
            @Override
            public void run() {
                // A task is posted each time the view is created, including after recreation. It
                // dismisses only while the fragment still has a fragment manager, and it sends the
                // analytics event either way.
                if (getFragmentManager() != null) {
                    dismissAllowingStateLoss();
                }
                Analytics.trackEvent(10);
            }
        }, 4500L);

        // The fade runs only on first creation, not when the view is rebuilt from saved state.
        if (savedInstanceState == null) {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            // Timeline: fillBefore holds the start alpha of 0 through the 1500 ms offset, the logo
            // is fully visible at 2500 ms, and the dialog closes at 4500 ms.
            anim.setStartOffset(1500);
            anim.setFillBefore(true);
            anim.setDuration(1000);
            anim.setInterpolator(new DecelerateInterpolator());
            logoView.startAnimation(anim);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Blocks closing by back press or outside touch, then stretches the window over the whole
        // screen with its own window animations.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.advanced_controls_animations);
        ColorUtils.applyColor(getView(), AppSettings.getThemeColor());
    }
}
