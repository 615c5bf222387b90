/*
 * Shows a sleep-timer dialog whose seek bar picks an index from 0 to 6, then saves that index in
 * the default shared preferences and schedules a delayed stop of playback. One static Runnable is
 * posted and removed through Resources, so a new choice or a reset cancels any earlier schedule.
 * When the task fires it clears the saved index and then stops the service. getLabelForSetting and
 * getMillisForSetting turn the same index into a label and a delay.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.Resources;
import ru.ixtelor.dubsteponline.controls.GlassButton;
import ru.ixtelor.dubsteponline.controls.GlassSeekBar;
import ru.ixtelor.dubsteponline.service.ServiceInterface;

public class SleepDialog
{

    /**
     * Preference key for the timer index: the dialog restores it on open, OK saves it, and
     * resetSleepTimer writes 0.
     */
    private static final String TIMER_SETTING = "timer_setting";
    /**
     * A single shared instance, so removeCallbacks can cancel a stop posted by an earlier dialog;
     * it clears the saved index first so the dialog next opens at "disabled".
     */
    private static final Runnable mStopTask = new Runnable() {
      @Override
      public void run() {
        resetSleepTimer();
        ServiceInterface.stop();
      }
    };

    public static void show(final Context context)
    {
        final View layout = View.inflate(context, R.layout.sleep_timer, null);

        final Dialog d = new Dialog(context, R.style.MyDialog);

        Window window = d.getWindow();
        window.setBackgroundDrawableResource(R.drawable.img_dialog_shadow);
        window.setWindowAnimations(R.style.DialogAnimation);

        d.setContentView(layout);
        // Lowers the dim behind the dialog to 0.1 after the content view is set.
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.dimAmount = 0.1f;
        d.getWindow().setAttributes(lp);

        final TextView hint = (TextView) layout.findViewById(R.id.label_hint);
        final GlassSeekBar time = (GlassSeekBar) layout.findViewById(R.id.seek_time);
        GlassButton ok = (GlassButton) layout.findViewById(R.id.btn_ok);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0, the disabled position, when no value was ever saved.
        final int setting = settings.getInt(TIMER_SETTING, 0);

        // Positions 0..6 match the cases in both switches below.
        time.setMax(6);
        time.setProgress(setting);
        ok.setText(R.string.apply);
        hint.setText(getLabelForSetting(setting));

        time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            // Only the label follows the bar here; nothing is saved or scheduled until OK is
            // pressed.
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final int new_setting = seekBar.getProgress();
                hint.setText(SleepDialog.getLabelForSetting(new_setting));
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final int new_setting = time.getProgress();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(TIMER_SETTING, new_setting).commit();
                // Cancels any pending stop before rescheduling, so changing from 30 to 5 minutes
                // leaves one timer; index 0 only cancels.
                Resources.removeCallbacks(mStopTask);
                if (new_setting > 0) {
                    // The delay counts from this click; index 3 gives 30*60*1000 = 1,800,000 ms.
                    Resources.postDelayed(mStopTask, getMillisForSetting(new_setting));
                }
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Uses the application context rather than a dialog context, so it can run with no dialog
     * open, as mStopTask does.
     */
    public static void resetSleepTimer()
    {
        PreferenceManager.getDefaultSharedPreferences(DubstepOnline.context).edit().putInt(TIMER_SETTING, 0).commit();
        Resources.removeCallbacks(mStopTask);
    }

    /**
     * Builds "stop after" + amount + unit from string resources; index 5 uses the singular hour
     * unit and 6 the plural.
     */
    private static String getLabelForSetting(int setting)
    {
        String string;
        switch (setting)
        {
            case 0: string = Resources.mAppContext.getString(R.string.disabled); break;
            case 1: string = Resources.mAppContext.getString(R.string.sleepTimer_stopAfter) + " 5 " + Resources.mAppContext.getString(R.string.sleepTimer_stopAfterMinutes); break;
            case 2: string = Resources.mAppContext.getString(R.string.sleepTimer_stopAfter) + " 15 " + Resources.mAppContext.getString(R.string.sleepTimer_stopAfterMinutes); break;
            case 3: string = Resources.mAppContext.getString(R.string.sleepTimer_stopAfter) + " 30 " + Resources.mAppContext.getString(R.string.sleepTimer_stopAfterMinutes); break;
            case 4: string = Resources.mAppContext.getString(R.string.sleepTimer_stopAfter) + " 45 " + Resources.mAppContext.getString(R.string.sleepTimer_stopAfterMinutes); break;
            case 5: string = Resources.mAppContext.getString(R.string.sleepTimer_stopAfter) + " 1 " + Resources.mAppContext.getString(R.string.sleepTimer_stopAfterHour); break;
            case 6: string = Resources.mAppContext.getString(R.string.sleepTimer_stopAfter) + " 2 " + Resources.mAppContext.getString(R.string.sleepTimer_stopAfterHours); break;
            default: string = "BUG!!!!1111";
        }
        return string;
    }

    /**
     * Index 0 and values outside 1..6 give -1; show only calls this for indexes above 0. Index 6
     * gives 2*60*60*1000 = 7,200,000 ms.
     */
    private static long getMillisForSetting(int setting)
    {
        long millis = -1;
        switch (setting)
        {
            case 1: millis = 5 * 60 * 1000; break;
            case 2: millis = 15 * 60 * 1000; break;
            case 3: millis = 30 * 60 * 1000; break;
            case 4: millis = 45 * 60 * 1000; break;
            case 5: millis = 1 * 60 * 60 * 1000; break;
            case 6: millis = 2 * 60 * 60 * 1000; break;
        }
        return millis;
    }

}
