/*
 * Builds settings rows through three factories, each tagged with a kind code that later picks the
 * layout, the click action and how the stored value is shown. createView inflates the row and
 * fills it once through onPreferenceChanged, which reads the current value through Preferences.
 * onClick changes or asks for that value.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ixtelor.dubsteponline.data.settings.SettingsVariantsDialog;

/**
 * One row of the settings screen: a category title, a check setting (a tap toggles it) or a
 * variant setting (a tap opens its choices). Rows show the stored value and follow its changes.
 */
public class SettingItem {
    /**
     * Kind codes. Only CHECK and VARIANTS rows carry a key and react to taps.
     */
    private static final int CATEGORY = 0, CHECK = 1, VARIANTS = 2;

    /** The preference key; null for a category. */
    public final String key;
    private final int kind;
    private final int titleRes;
    private final int descRes;

    private SettingItem(int kind, String key, int titleRes, int descRes) {
        this.kind = kind;
        this.key = key;
        this.titleRes = titleRes;
        this.descRes = descRes;
    }

    public static SettingItem category(int titleRes) {
        return new SettingItem(CATEGORY, null, titleRes, 0);
    }

    /** descRes 0 means no description. */
    public static SettingItem check(String key, int titleRes, int descRes) {
        return new SettingItem(CHECK, key, titleRes, descRes);
    }

    public static SettingItem variants(String key, int titleRes) {
        return new SettingItem(VARIANTS, key, titleRes, 0);
    }

    public boolean isClickable() {
        // Category rows are section headers, so taps on them are ignored.
        return kind != CATEGORY;
    }

    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (kind == CATEGORY) {
            // A category has no stored value, so it returns before the value refresh below.
            view = inflater.inflate(Resources2.Layout.settings_item_category, null);
            ((TextView) view.findViewById(Resources2.Id.settings_item_category_title)).setText(titleRes);
            return view;
        }
        view = inflater.inflate(kind == CHECK ? Resources2.Layout.settings_check_entry : Resources2.Layout.settings_variants_entry, null);
        ((TextView) view.findViewById(Resources2.Id.settings_item_title)).setText(titleRes);
        // Fills the icon or description at creation. The argument is null here, and the refresh
        // reads the value through Preferences instead.
        onPreferenceChanged(view, null);
        return view;
    }

    public void onClick(Context context) {
        if (kind == CHECK) {
            // Writes the opposite of the current value, so a stored true becomes false. The write
            // goes to the default SharedPreferences.
            android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(key, !Preferences.getBoolean(key)).apply();
        } else if (kind == VARIANTS) {
            // The context must be an Activity here, or the cast throws ClassCastException.
            SettingsVariantsDialog.show(((Activity) context).getFragmentManager(), key, titleRes);
        }
    }

    /** Shows the stored value: the check icon, or the title of the chosen variant. */
    public void onPreferenceChanged(View view, SharedPreferences preferences) {
        TextView desc = view.findViewById(Resources2.Id.settings_item_desc);
        if (kind == CHECK) {
            ImageView icon = view.findViewById(Resources2.Id.setting_item_check_icon);
            icon.setImageResource(Preferences.getBoolean(key)
                    ? Resources2.Drawable2.ic_check_box_black_24dp
                    : Resources2.Drawable2.ic_check_box_outline_blank_black_24dp);
            // A check row with descRes 0 hides its description line.
            desc.setVisibility(descRes == 0 ? View.GONE : View.VISIBLE);
            if (descRes != 0) {
                desc.setText(descRes);
            }
        } else if (kind == VARIANTS) {
            // first and second are matched by index: second holds the stored values, first their
            // titles. For example, value "b" with second {"a","b"} and first {"A","B"} shows "B".
            // With no match the text stays as it was; with duplicates the last match wins.
            Pair<String[], String[]> variants = Preferences.getSettingVariants(key);
            String value = Preferences.get(key);
            for (int i = 0; i < variants.second.length; i++) {
                if (variants.second[i].equals(value)) {
                    desc.setText(variants.first[i]);
                }
            }
        }
    }
}
