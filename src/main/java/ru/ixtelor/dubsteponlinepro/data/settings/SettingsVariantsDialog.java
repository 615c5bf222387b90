/*
 * Shows a list of choices for one string preference and saves the chosen value. The static show
 * method packs the setting id and title resource into arguments, and onCreate reads them back.
 * onCreateView builds one row per choice from Settings.getVariants and marks the row whose value
 * equals the stored preference. Tapping a row dismisses the dialog and writes that row's value
 * under the setting id in the default SharedPreferences. The theme is applied in onStart and again
 * whenever event 4 arrives through the base class listener.
 */
package ru.ixtelor.dubsteponlinepro.data.settings;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.dialogs.BaseDialogFragment;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Settings;

public class SettingsVariantsDialog extends BaseDialogFragment {
	private static final String TAG = "SettingsVariantsDialog";

	public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.SettingsVariantsDialog";

	private String settingId;
	private int titleRes;

	public static String getSettingId(SettingsVariantsDialog dialog) {
		return dialog.settingId;
	}

	/**
	 * The arguments bundle keeps the setting id and title across fragment recreation, where fields
	 * set directly would be lost.
	 */
	public static void show(FragmentManager fragmentManager, String settingId, int titleRes) {
		Bundle args = new Bundle();
		args.putString("setting_id", settingId);
		args.putInt("title_res", titleRes);
		SettingsVariantsDialog dialog = new SettingsVariantsDialog();
		dialog.setArguments(args);
		dialog.show(fragmentManager, FRAGMENT_TAG);
	}

	@Override
	public void onEvent(int eventId, Object... eventArgs) {
		if (eventId == 4)
			ColorUtils.applyTheme(getView(), AppSettings.getThemeId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, because the base onCreate registers its event listener
		// from the ids set here.
		setEventIds(4);
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		settingId = arguments.getString("setting_id");
		titleRes = arguments.getInt("title_res");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dialog_settings_variants, container, false);
		((TextView) v.findViewById(R.id.dialog_settings_variants_title)).setText(titleRes);
		LinearLayout variants = (LinearLayout) v.findViewById(R.id.dialog_settings_variants_container);

		// The two arrays are parallel: texts[i] labels values[i], so values must be at least as
		// long as texts.
		Pair<String[], String[]> data = Settings.getVariants(settingId);
		final String[] texts = data.first,
						values = data.second;

		// The stored value falls back to the setting's default, so a setting that was never
		// written still has a value to compare the rows against.
		final String currentValue = PreferenceManager
			.getDefaultSharedPreferences(inflater.getContext())
			.getString(settingId, (String) Settings.getDefault(settingId));

		for (int i = 0; i < texts.length; ++i) {
			View variant = inflater.inflate(R.layout.item_settings_variant, variants, false);

			final String value = values[i];
			variant.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
					// apply writes asynchronously; the setting id is read through the static
					// accessor from inside this listener.
					prefs.edit().putString(getSettingId(SettingsVariantsDialog.this), value).apply();
				}
			});
			TextView text = (TextView) variant.findViewById(R.id.item_settings_variant_text);
			ImageView mark = (ImageView) variant.findViewById(R.id.item_settings_variant_mark);
			text.setText(texts[i]);
			text.setSelected(true);
			// Only a row whose value equals the stored one gets the active mark; e.g. with values
			// {"a","b"} and stored "b", the second row is active and the first is disabled.
			mark.setImageResource(currentValue.equals(values[i]) ? R.drawable.ic_active : R.drawable.ic_disabled);
			variants.addView(variant, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		ColorUtils.applyTheme(getView(), AppSettings.getThemeId());
	}
}
