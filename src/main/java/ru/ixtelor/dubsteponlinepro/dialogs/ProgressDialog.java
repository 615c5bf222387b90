/*
 * Shows a progress indicator that the user cannot close, only code can. show adds it under
 * FRAGMENT_TAG, and dismissDelayed later finds it by that tag and closes it.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.activities.BaseActivity;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.multithreading.MT;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;
import unnamed.Task;

public class ProgressDialog extends BaseDialogFragment {
	private static final String TAG = "ProgressDialog";

	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.ProgressDialog";

	private void applyTheme() {
		int theme = AppSettings.getThemeId();
		ColorUtils.applyTheme(getView(), theme);
	}

	public static void dismissDelayed(BaseActivity activity) {
		// Posted through MT.post with a delay argument of 100; the fragment is looked up by tag
		// when the task runs, so no reference is held, and if nothing is shown under the tag the
		// task does nothing.
		MT.post(new Task() {
			@Override
			public void run() {
				BaseDialogFragment progressDialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				// dismissAllowingStateLoss avoids throwing if the activity has already saved its
				// state.
				if (progressDialog != null) progressDialog.dismissAllowingStateLoss();
			}
		}, 100);
	}

	public static void show(BaseActivity activity) {
		ProgressDialog dialog = new ProgressDialog();
		dialog.show(activity.getFragmentManager(), FRAGMENT_TAG);
	}

	@Override
	public void onEvent(int eventId, Object... eventArgs) {
		if (eventId == 4)
			applyTheme();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_progress, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// Back presses and outside touches cannot close it, overriding the outside-touch setting
		// from the base class.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Replaces the base class's 300 dp width with 270 dp.
		dialog.getWindow().setLayout(DensityUtils.dp(270), ViewGroup.LayoutParams.WRAP_CONTENT);

		applyTheme();
	}
}
