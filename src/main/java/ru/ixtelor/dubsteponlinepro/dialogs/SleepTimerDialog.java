/*
 * Shows a picker for the sleep timer: one row that disables it, followed by one row per option
 * from SleepTimerService, with a checkmark on the row matching the service's current index (-1
 * meaning disabled). Tapping any row turns its position in the list into an option index, passes
 * it to SleepTimerService.setTimer and closes the dialog. Event id 4 reapplies the theme color,
 * and event id 7 resets the checkmarks so only the first row shows one. The theme color is also
 * applied each time the dialog starts.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.activities.BaseActivity;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.services.SleepTimerService;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

public class SleepTimerDialog extends BaseDialogFragment {

    private static final String TAG = "SleepTimerDialog";

    public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.SleepTimerDialog";

    /**
     * Creates a fresh dialog and adds it to the activity's fragment manager under FRAGMENT_TAG.
     */
    public static void show(BaseActivity activity) {
        SleepTimerDialog dialog = new SleepTimerDialog();
        dialog.show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public void onEvent(int eventType, Object... args) {
        switch (eventType) {
            case 7:
                updateCheckmarks();
                break;
            case 4:
                applyThemeColor();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the event ids this dialog receives; 4 and 7 are the only cases onEvent
        // handles.
        setEventIds(4, 7);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_sleep_timer, container, false);
        List<SleepTimerService.TimerOption> options = SleepTimerService.getTimerOptions();
        final int current = SleepTimerService.getCurrentTimerIndex();
        int i = 0;

        final LinearLayout list = (LinearLayout)v.findViewById(R.id.sleep_list);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first entry disables the timer, the rest map to option indices
                int index = list.indexOfChild(view);
                // Position 0 becomes -1, and position 3 becomes option index 2, because the
                // disable row shifts every option down by one.
                if (index == 0) {
                    index = -1;
                } else {
                    index--;
                }
                SleepTimerService.setTimer(index);
                dismiss();
            }
        };

        View disableSleepTimer = inflater.inflate(R.layout.list_item_sleep_state, list, false);
        TextView disableSleepLabel = (TextView) disableSleepTimer.findViewById(R.id.time_label);
        View disableSleepCheckmark = disableSleepTimer.findViewById(R.id.time_selected);
        disableSleepLabel.setText(R.string.sleep_disable);
        disableSleepTimer.setOnClickListener(onClickListener);
        // The disable row is checked only when the service reports -1.
        if (current == -1) {
            disableSleepCheckmark.setVisibility(View.VISIBLE);
        }
        list.addView(disableSleepTimer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Rows are appended in list order, so child i+1 holds option i; this offset is what the
        // click handler undoes.
        for (SleepTimerService.TimerOption opt : options) {
            View listEntry = inflater.inflate(R.layout.list_item_sleep_state, list, false);
            TextView label = (TextView) listEntry.findViewById(R.id.time_label);
            View checkmark = listEntry.findViewById(R.id.time_selected);
            label.setText(opt.getLabel());
            listEntry.setTag(opt);
            listEntry.setOnClickListener(onClickListener);
            // i counts options from 0, so with current equal to 1 the checkmark goes on the second
            // option, which is child 2 of the list.
            if (current != -1 && current == i) {
                checkmark.setVisibility(View.VISIBLE);
            }
            list.addView(listEntry, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            i++;
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyThemeColor();
    }

    private void applyThemeColor() {
        final int color = AppSettings.getThemeColor();
        ColorUtils.applyColor(getView(), color);
    }

    private void updateCheckmarks() {
        View v = getView();
        // Events can arrive while no view exists, and then there is nothing to update.
        if (v == null) {
            return;
        }
        final LinearLayout list = (LinearLayout)v.findViewById(R.id.sleep_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View listEntry = list.getChildAt(i);
            View checkmark = listEntry.findViewById(R.id.time_selected);
            // Leaves only the first row, the disable entry, checked; every other checkmark is
            // hidden with GONE.
            if (i == 0) {
                checkmark.setVisibility(View.VISIBLE);
            } else {
                checkmark.setVisibility(View.GONE);
            }
        }
    }
}
