/*
 * Lets the user pick a sleep timer preset or turn the timer off. onCreateView builds a fixed
 * disabled row followed by one row per preset from VolumeController, and marks the active one. All
 * rows share one click listener, which turns the tapped row's position into a timer index. The
 * dialog listens for events 4 and 7: event 4 reapplies the tint, and event 7 moves the check mark
 * to the disabled row.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.ixtelor.dubsteponline.activities.BaseActivity;

import unnamed.Resources2;
import unnamed.ThemeColors;
import unnamed.TintUtils;
import unnamed.VolumeController;

public class SleepTimerDialog extends BaseDialogFragment {
	public static final String DIALOG_TAG = "_ru.ixtelor.dubsteponlinepro.SleepTimerDialog";
	public static final String TAG = "SleepTimerDialog";

	public static void show(BaseActivity activity) {
		final SleepTimerDialog dlg = new SleepTimerDialog();
		dlg.show(activity.getFragmentManager(), DIALOG_TAG);
	}


	@Override
	public void onDialogEvent(int what, Object... data) {
		switch (what) {
			case 4:
				refreshView();
				break;
			case 7:
				updateChecks();
				break;
		}
	}

	public final void updateChecks() {
		View root = getView();
		if (root != null) {
			LinearLayout itemsContainer = (LinearLayout) root.findViewById(Resources2.Id.dialog_items_container);

			for (int i = 0; i < itemsContainer.getChildCount(); i++) {
				View item = itemsContainer.getChildAt(i);
				View img = item.findViewById(Resources2.Id.dialog_item_check);
				// Only the first row, the disabled entry, keeps its mark; the mark is hidden on
				// every preset row.
				if (i == 0) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}
			}
		}
	}

	private void refreshView() {
		TintUtils.applyTint(getView(), ThemeColors.currentColor());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4, 7);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(Resources2.Layout.sleep_timer_dialog, container, false);

		List<VolumeController.TimerPreset> timerPresets = VolumeController.getTimerPresets();
		final int activeTimerIdx = VolumeController.getActiveTimer();

		final LinearLayout itemsContainer = (LinearLayout) root.findViewById(Resources2.Id.dialog_items_container);
		// idx counts presets from 0. Child positions in the container are one higher, because the
		// disabled row comes first.
		int idx = 0;

		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row 0 is the disabled entry, so subtracting one maps it to -1 and maps each
				// preset row to its list position. For example, tapping the third row (child 2)
				// selects preset index 1.
				int idx = itemsContainer.indexOfChild(v) - 1;
				VolumeController.setTimer(idx);
				dismiss();
			}
		};

		View item = inflater.inflate(Resources2.Layout.sleep_timer_dialog_item, itemsContainer, false);
		TextView text = (TextView) item.findViewById(Resources2.Id.dialog_item_text_label);
		View img = item.findViewById(Resources2.Id.dialog_item_check);
		text.setText(Resources2.Strings.timer_preset_disabled);
		item.setOnClickListener(clickListener);
		// -1 from getActiveTimer stands for no running timer, the same value the click handler
		// sends when this row is tapped.
		if (activeTimerIdx == -1) {
			img.setVisibility(View.VISIBLE);
		}
		itemsContainer.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		for (VolumeController.TimerPreset timerPreset : timerPresets) {
			item = inflater.inflate(Resources2.Layout.sleep_timer_dialog_item, itemsContainer, false);

			text = (TextView) item.findViewById(Resources2.Id.dialog_item_text_label);
			img = item.findViewById(Resources2.Id.dialog_item_check);
			text.setText(timerPreset.getLabel());
			item.setTag(timerPreset);
			item.setOnClickListener(clickListener);

			// A row's check mark is made visible only when its preset position equals the active
			// timer index; other rows keep the visibility given by the item layout.
			if (activeTimerIdx != -1 && activeTimerIdx == idx) {
				img.setVisibility(View.VISIBLE);
			}
			itemsContainer.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			idx++;
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		refreshView();
	}
}
