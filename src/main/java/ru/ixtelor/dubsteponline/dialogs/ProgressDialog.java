/*
 * Shows a busy indicator that cannot be cancelled and removes it after a short delay. show() adds
 * it under DIALOG_TAG, and dismissDelayed looks it up again by that tag 100 ms later on the UI
 * thread. This means the caller needs no reference to the instance, and nothing happens if the
 * dialog is already gone.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ru.ixtelor.dubsteponline.activities.BaseActivity;
import ru.ixtelor.dubsteponline.multithreading.MT;

import unnamed.AppFiles;
import unnamed.Resources2;
import unnamed.TaskBody;
import unnamed.ThemeColors;
import unnamed.TintUtils;

public class ProgressDialog extends BaseDialogFragment {
	public static final String DIALOG_TAG = "_ru.ixtelor.dubsteponlinepro.ProgressDialog";
	public static final String TAG = "ProgressDialog";

	public static void dismissDelayed(final BaseActivity activity) {

		MT.postToUiDelayed(new TaskBody() {
			@Override
			public void run() {
				BaseDialogFragment dialog = (BaseDialogFragment) activity.getFragmentManager().findFragmentByTag(ProgressDialog.DIALOG_TAG);
				if (dialog != null) {
					// Dismissing with state loss allowed lets the delayed dismiss succeed even if
					// the activity saved its state during the 100 ms wait.
					dialog.dismissAllowingStateLoss();
				}
			}
		}, 100);
	}

	public static void show(BaseActivity activity) {
		final ProgressDialog dlg = new ProgressDialog();
		dlg.show(activity.getFragmentManager(), DIALOG_TAG);
	}


	@Override
	public void onDialogEvent(int what, Object... data) {
		switch (what) {
			case 4:
				refreshView();
		}
	}

	private void refreshView() {
		TintUtils.applyTint(getView(), ThemeColors.currentColor());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(Resources2.Layout.progress_dialog, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// These run after super.onStart and so override the base cancel-on-outside-touch. Neither
		// back nor an outside tap closes the dialog; it must be dismissed in code.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// This is narrower than the base 300 dp width and takes effect because it is set after
		// super.onStart.
		dialog.getWindow().setLayout(AppFiles.dpToPx(270), WindowManager.LayoutParams.WRAP_CONTENT);

		refreshView();
	}
}
