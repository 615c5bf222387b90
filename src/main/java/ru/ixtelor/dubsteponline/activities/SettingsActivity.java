/*
 * Builds one view per SettingItem from Preferences.getItems into a vertical list, and tags each
 * view with its item. Views whose item has a non-blank key are indexed in preferenceViews, so a
 * shared-preference listener can tell the matching item to refresh its own view. The listener is
 * registered at the end of onCreate and unregistered in onDestroy; event 4 reapplies the theme
 * tint.
 */
package ru.ixtelor.dubsteponline.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import unnamed.Preferences;
import unnamed.R;
import unnamed.SettingItem;
import unnamed.StringUtils;
import unnamed.ThemeColors;
import unnamed.TintUtils;

public class SettingsActivity extends BaseActivity {
    private LinearLayout settingsContainer;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to keys with no view here, such as blank-key items or other preferences, are
            // ignored.
            View preferenceTargetView = preferenceViews.get(key);
            if (preferenceTargetView == null) {
                return;
            }

            ((SettingItem) preferenceTargetView.getTag()).onPreferenceChanged(preferenceTargetView, sharedPreferences);
        }
    };

    /**
     * Filled by addPreferenceViews. If two items share a key, the later view replaces the earlier
     * one in the map.
     */
    private Map<String, View> preferenceViews = new HashMap<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerEvents(4);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        settingsContainer = findViewById(R.id.settings_list);

        addPreferenceViews();

        TintUtils.applyTint(findViewById(2131230788), ThemeColors.currentColor());

        // Registered once every view exists, so each callback can find its view; the field keeps
        // the listener referenced for as long as the activity lives.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void addPreferenceViews() {
        for (SettingItem item : Preferences.getItems()) {
            View v = item.createView(this);
            v.setTag(item);

            // Items that are not clickable get no click listener.
            if (item.isClickable()) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SettingItem) view.getTag()).onClick(view.getContext());
                    }
                });
            }
            
            if (!StringUtils.isBlank(item.key)) {
                preferenceViews.put(item.key, v);
            }

            settingsContainer.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        // Dropped only after it has been unregistered.
        preferenceListener = null;
    }

    @Override
    public void onEvent(int id, Object... args) {
        switch (id) {
            case 4:
                // Same tint step as in onCreate, using the color current when the event arrives.
                TintUtils.applyTint(findViewById(2131230788), ThemeColors.currentColor());
                break;
        }
    }
}
