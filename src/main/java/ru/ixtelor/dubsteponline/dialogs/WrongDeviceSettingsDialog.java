/*
 * Warns about a device setting that hinders the app, with a way to open the matching system
 * settings screen; only DATA_SAVER_SETTING_TYPE is mapped. showWarning skips a finishing activity
 * and any type the user has opted out of, tracked in KeyedStorage under KEY_WARN_SUPPRESSED_PREFIX
 * plus the type number. It passes the type in the arguments. onCreate turns the type into a
 * description, a button label and a settings intent, and onViewCreated binds them and wires the
 * checkbox and both buttons. The tint is applied on start and on event 4.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ru.ixtelor.dubsteponline.NoiseApp;

import unnamed.Resources2;
import unnamed.KeyedStorage;
import unnamed.Log;
import androidx.annotation.Nullable;
import unnamed.ThemeColors;
import unnamed.TintUtils;

public class WrongDeviceSettingsDialog extends BaseDialogFragment
{
	public static final String TAG = WrongDeviceSettingsDialog.class.getSimpleName();

	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro." + WrongDeviceSettingsDialog.class.getSimpleName();
	/**
	 * Suppression keys are this prefix followed by the type number, e.g. type 1 gives
	 * "system_setting_warn_suppressed_1".
	 */
	public static final String KEY_WARN_SUPPRESSED_PREFIX = "system_setting_warn_suppressed_";
	public static final String KEY_SETTING_TYPE = "setting_type";

	public static final int DATA_SAVER_SETTING_TYPE = 1;

	public int settingType;
	public int descriptionResId;
	public int openSettingsResId;
	public Intent settingsIntent;

	public static Intent getSettingsIntent(WrongDeviceSettingsDialog dialog) {
		return dialog.settingsIntent;
	}

	public static int getSettingType(WrongDeviceSettingsDialog dialog) {
		return dialog.settingType;
	}

	@Override
	public void onDialogEvent(int eventId, Object... params){
		switch (eventId) {
			case 4:
				applyDialogStyle();
				return;
		}
	}

	/**
	 * Opens the warning dialog if hasn't been opted out
	 *
	 * @param activity Calling activity.
	 * @param typeOfDialog The kind of setting to warn about.
	 */
	public static void showWarning(
			final Activity activity,
			final int typeOfDialog) {
		if (activity.isFinishing())
			return;
		// Reads the same key the "don't show again" checkbox writes, so a type that was checked is
		// never shown again.
		final boolean dontShowWarning = KeyedStorage.getBoolean(KEY_WARN_SUPPRESSED_PREFIX + typeOfDialog);

		if (dontShowWarning)
			return;

		final Bundle args = new Bundle();
		args.putInt(KEY_SETTING_TYPE, typeOfDialog);

		final WrongDeviceSettingsDialog dialog = new WrongDeviceSettingsDialog();
		dialog.setArguments(args);
		dialog.show(activity.getFragmentManager(), FRAGMENT_TAG);
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(final Bundle savedInstanceState)
	{
		setEventIds(4);
		super.onCreate(savedInstanceState);

		settingType = getArguments().getInt(KEY_SETTING_TYPE);

		// Only type 1 sets the resource ids and the intent; any other type leaves them at their
		// defaults.
		switch (settingType)
		{
			case DATA_SAVER_SETTING_TYPE: {
				descriptionResId = Resources2.Strings.dialog_wrong_settings_state_data_saver;
				openSettingsResId = Resources2.Strings.dialog_wrong_settings_state_open_settings;
				// This action plus a "package:" URI for this app opens the system screen for the
				// app's background data restrictions, i.e. its data saver exemption.
				settingsIntent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
				settingsIntent.setData(Uri.parse("package:" + NoiseApp.instance.getPackageName()));
				break;
			}
		}
	}

	@Override
	public @Nullable View onCreateView(
			final LayoutInflater inflater,
			final @Nullable ViewGroup container,
			final Bundle savedInstanceState)
	{
		return inflater.inflate(Resources2.Layout.wrong_device_settings_dialog, container, false);
	}

	public static String getLogTag() {
		return TAG;
	}

	@Override
	public void onStart() {
		super.onStart();

		applyDialogStyle();
	}

	private void applyDialogStyle()
	{
		// getView is null if no view exists yet, for example when event 4 arrives before
		// onCreateView or after the view is destroyed.
		final View view = getView();
		if (view == null)
			return;

		TintUtils.applyTint(view, ThemeColors.currentColor());
	}

	@Override
	public void onViewCreated(View view, final @Nullable Bundle savedInstanceState)
	{
		final TextView descriptionLabel = view.findViewById(Resources2.Id.label_description);
		final CheckBox dontShowAgainCheck = view.findViewById(Resources2.Id.check_dontShowAgain);
		final TextView openSettingsButton = view.findViewById(Resources2.Id.btn_open_settings);
		final TextView laterButton = view.findViewById(Resources2.Id.btn_later);

		descriptionLabel.setText(descriptionResId);
		openSettingsButton.setText(openSettingsResId);

		dontShowAgainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Writes on every toggle, so unchecking clears the flag again; the key is built
				// the same way as in showWarning.
				KeyedStorage.putBoolean(KEY_WARN_SUPPRESSED_PREFIX + getSettingType(WrongDeviceSettingsDialog.this), isChecked);
			}
		});

		openSettingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Dismisses first, allowing state loss so that it does not throw if the activity
				// has already saved its state.
				dismissAllowingStateLoss();
				try {
					getActivity().startActivity(getSettingsIntent(WrongDeviceSettingsDialog.this));
				}
				catch (final ActivityNotFoundException e) {
					// On failure the error message is shown through the activity's fragment
					// manager, because this dialog has already been dismissed.
					MessageDialog.showResource(getActivity().getFragmentManager(), Resources2.Strings.error_activity_not_found, 0);
					Log.error(getLogTag(), "Cannot start the settings activity", e);
				}
			}
		});

		laterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				dismissAllowingStateLoss();
			}
		});
	}
}
