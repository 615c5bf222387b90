/*
 * Shows a license error notice whose exit and OK buttons both just close it. The theme is read
 * from AppSettings and applied on start and again when event 4 arrives through the base class
 * listener.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

public class LicenseErrorDialog extends BaseDialogFragment {
	private static final String TAG = "LicenseErrorDialog";

	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.LicenseErrorDialog";

	public static void show(FragmentManager fragmentManager) {
		LicenseErrorDialog dialog = new LicenseErrorDialog();
		dialog.show(fragmentManager, FRAGMENT_TAG);
	}

	/**
	 * Reads the theme id at call time, so a changed setting takes effect on the next call.
	 */
	private void applyTheme() {
		int theme = AppSettings.getThemeId();
		ColorUtils.applyTheme(getView(), theme);
	}

	@Override
	public void onEvent(int eventId, Object... eventArgs) {
		if (eventId == 4)
			applyTheme();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate, which registers the listener for these ids.
		setEventIds(4);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dialog_license_error, container, false);

		// Exit and OK behave the same here: each only dismisses the dialog.
		v.findViewById(R.id.dialog_license_error_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		v.findViewById(R.id.dialog_license_error_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		applyTheme();
	}
}
