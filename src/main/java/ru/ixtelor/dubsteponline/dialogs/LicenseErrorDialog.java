/*
 * Shows a license error message with retry and later buttons, both of which just close the dialog.
 * Besides that, it applies the theme tint through refreshView, both when the dialog starts and
 * again on each event 4 delivered by the base class listener.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.Resources2;
import unnamed.ThemeColors;
import unnamed.TintUtils;

public class LicenseErrorDialog extends BaseDialogFragment {
	public static final String DIALOG_TAG = "_ru.ixtelor.dubsteponlinepro.LicenseErrorDialog";
	public static final String TAG = "LicenseErrorDialog";

	public static void show(FragmentManager fragmentManager) {
		LicenseErrorDialog fragment = new LicenseErrorDialog();
		fragment.show(fragmentManager, DIALOG_TAG);
	}


	@Override
	public void onDialogEvent(int what, Object... data) {
		switch (what) {
			case 4:
				refreshView();
		}
	}

	public final void refreshView() {

		int color = ThemeColors.currentColor();

		// On the onStart path, the view has already been built by onCreateView.
		View root = getView();

		TintUtils.applyTint(root, color);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setEventIds(4);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(Resources2.Layout.license_error_dialog, container, false);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		};

		// The same listener is shared by both buttons, so retry and later behave identically here.
		root.findViewById(Resources2.Id.license_error_dialog_retry).setOnClickListener(onClick);
		root.findViewById(Resources2.Id.license_error_dialog_later).setOnClickListener(onClick);

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		refreshView();
	}
}
