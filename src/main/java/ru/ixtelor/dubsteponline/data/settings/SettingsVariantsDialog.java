/*
 * Shows a single-choice list of the allowed values for one string preference, and writes the
 * tapped value back to the default SharedPreferences. show() packs the setting id and a title
 * string resource into the fragment arguments, and onCreate reads them back into fields.
 * onCreateView then builds one row per variant and marks the row whose value equals the stored
 * one. The theme tint is applied in onStart and again whenever event 4 arrives through the base
 * class listener.
 */
package ru.ixtelor.dubsteponline.data.settings;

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

import ru.ixtelor.dubsteponline.dialogs.BaseDialogFragment;

import unnamed.Preferences;
import unnamed.Resources2;
import unnamed.ThemeColors;
import unnamed.TintUtils;

public class SettingsVariantsDialog extends BaseDialogFragment {
	public static final String DIALOG_TAG = "_ru.ixtelor.dubsteponlinepro.SettingsVariantsDialog";
	public static final String TAG = "SettingsVariantsDialog";

	public String settingId;
	public int titleRes;

	public static void show(FragmentManager fragmentManager, String settingId, int titleRes) {
		Bundle args = new Bundle();
		args.putString("setting_id", settingId);
		args.putInt("title_res", titleRes);
		SettingsVariantsDialog fragment = new SettingsVariantsDialog();
		fragment.setArguments(args);
		fragment.show(fragmentManager, DIALOG_TAG);
	}


	@Override
	public void onDialogEvent(int what, Object... data) {
		switch (what) {
			case 4:
				TintUtils.applyTint(getView(), ThemeColors.currentColor());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate, because the base onCreate registers its listener
		// for whatever ids are set at that moment.
		setEventIds(4);

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Reading from the arguments relies on the dialog having been built through show(); a
		// restored instance gets the same arguments back from the framework.
		settingId = args.getString("setting_id");
		titleRes = args.getInt("title_res");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(Resources2.Layout.settings_variants_dialog, container, false);

		TextView title = (TextView) root.findViewById(Resources2.Id.dialog_title);
		title.setText(titleRes);

		LinearLayout itemsContainer = (LinearLayout) root.findViewById(Resources2.Id.dialog_items_container);

		// Titles and values are parallel arrays: titles[i] is the label shown for values[i]. The
		// loop walks titles, so values needs at least as many entries.
		final Pair<String[], String[]> variants = Preferences.getSettingVariants(settingId);
		final String[] titles = variants.first;
		String[] values = variants.second;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
		// When the preference has never been written, the setting's default value is used instead,
		// so a row is still checked on first launch if the default is one of the variants.
		String currentValue = prefs.getString(settingId, (String) Preferences.getDefaultValue(settingId));

		for (int i = 0; i < titles.length; i++) {
			View item = inflater.inflate(Resources2.Layout.settings_variants_item, itemsContainer, false);

			// This is copied into a final local so that each row's click listener captures its own
			// value.
			final String value = values[i];

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the preference is written; apply() updates the
					// in-memory preferences at once and writes them to disk in the background.
					dismiss();
					PreferenceManager.getDefaultSharedPreferences(v.getContext())
							.edit()
							.putString(settingId, value)
							.apply();
				}
			});
			TextView text = (TextView) item.findViewById(Resources2.Id.dialog_item_text_label);
			ImageView img = (ImageView) item.findViewById(Resources2.Id.dialog_item_check);
			text.setText(titles[i]);
			text.setSelected(true);

			if (currentValue.equals(values[i])) {
				img.setImageResource(Resources2.Drawable2.ic_radio_button_checked_black_24dp);
			} else {
				img.setImageResource(Resources2.Drawable2.ic_radio_button_unchecked_black_24dp);
			}
			itemsContainer.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		TintUtils.applyTint(getView(), ThemeColors.currentColor());
	}
}
