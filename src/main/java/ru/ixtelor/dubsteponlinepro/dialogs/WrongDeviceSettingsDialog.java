/*
 * Warns the user that a device setting gets in the app's way, and offers to open the matching
 * system settings screen. show skips the dialog when the activity is finishing or when a per-type
 * suppression flag is set in Prefs; otherwise it passes the setting type in the arguments.
 * onCreate maps the type to a title, a message and a settings Intent, and onViewCreated binds them
 * to the layout. The checkbox writes the suppression flag, the positive button opens the settings
 * screen and the negative button only closes the dialog. Event id 4 and onStart reapply the theme
 * color.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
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

import ru.ixtelor.dubsteponlinepro.NoiseApp;
import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.Logger;
import unnamed.Prefs;
import androidx.annotation.Nullable;

public class WrongDeviceSettingsDialog extends BaseDialogFragment {

    /**
     * Setting type for background data restrictions; it is the only type that onCreate maps to
     * texts and an intent.
     */
    public static final int TYPE_BACKGROUND_DATA = 1;

    private final static String KEY_SETTING_TYPE = "setting_type";
    /**
     * The suppression flag key is this prefix plus the type number, so type 1 uses
     * "system_setting_warn_suppressed_1".
     */
    private final static String KEY_WARN_SUPPRESSED_PREFIX = "system_setting_warn_suppressed_";

    private static final String TAG = WrongDeviceSettingsDialog.class.getSimpleName();

    public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro." + TAG;

    private int settingType;
    private int titleRes;
    private int messageRes;

    private Intent settingsIntent;

    public static void show(Activity activity, int settingType) {
        if (activity.isFinishing()) {
            return;
        }

        if (Prefs.getFlag(KEY_WARN_SUPPRESSED_PREFIX + settingType)) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt(KEY_SETTING_TYPE, settingType);

        DialogFragment dialog = new WrongDeviceSettingsDialog();
        dialog.setArguments(args);

        dialog.show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public void onEvent(int eventType, Object... args) {
        switch (eventType) {
            case 4:
                applyThemeColor();
                break;
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setEventIds(4);

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        settingType = args.getInt(KEY_SETTING_TYPE);

        switch (settingType) {
            case TYPE_BACKGROUND_DATA:
                titleRes = R.string.wrong_setting_title_background_data;
                messageRes = R.string.wrong_setting_message_background_data;

                // Targets the screen for background data restrictions; the "package:" URI built
                // from the app's package name narrows it to this app.
                settingsIntent = new Intent(
                        Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                settingsIntent.setData(Uri.parse("package:" + NoiseApp.instance.getPackageName()));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wrong_device_settings, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyThemeColor();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView message = (TextView)view.findViewById(R.id.message);
        CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
        TextView positiveButton = (TextView)view.findViewById(R.id.positive_button);
        TextView negativeButton = (TextView)view.findViewById(R.id.negative_button);

        title.setText(titleRes);
        message.setText(messageRes);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Writes on every change, so unchecking clears the flag again and show will
                // display the warning next time.
                Prefs.setFlag(KEY_WARN_SUPPRESSED_PREFIX + getSettingType(WrongDeviceSettingsDialog.this), checked);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismisses with state loss allowed, so closing still goes through if the activity
                // has already saved its state.
                dismissAllowingStateLoss();

                // If no activity handles the intent, a message dialog reports it and the exception
                // is logged instead of escaping the click handler.
                try {
                    getActivity().startActivity(getSettingsIntent(WrongDeviceSettingsDialog.this));
                } catch (ActivityNotFoundException e) {
                    MessageDialog.showResource(getActivity().getFragmentManager(), R.string.wsd_no_settings_activity, 0);
                    Logger.log(getLogTag(), "Cannot start the settings activity", e);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {
               dismissAllowingStateLoss();
           }
        });
    }

    /**
     * These static accessors read the fields of the given dialog; the anonymous listeners call
     * them with WrongDeviceSettingsDialog.this.
     */
    private static int getSettingType(WrongDeviceSettingsDialog dialog) {
        return dialog.settingType;
    }

    private static Intent getSettingsIntent(WrongDeviceSettingsDialog dialog) {
        return dialog.settingsIntent;
    }

    private static String getLogTag() {
        return TAG;
    }

    private void applyThemeColor() {
        View view = getView();
        // Events can arrive before the view exists or after it is gone, and then there is nothing
        // to color.
        if (view == null) {
            return;
        }

        final int color = AppSettings.getThemeColor();
        ColorUtils.applyColor(view, color);
    }
}
