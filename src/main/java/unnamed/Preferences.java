package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;

import ru.ixtelor.dubsteponline.NoiseApp;

/**
 * The user's settings, kept in the default SharedPreferences: their defaults, the choices of the
 * variant settings, and the rows of the settings screen.
 */
public final class Preferences {
    public static final String AUTOPLAY = "autoplay_at_app_start";
    public static final String PAUSE_HEADSET_DETACH = "pause_headset_detach";
    public static final String BUFFER_SIZE = "buffer_size";
    public static final String VISUALIZATION_SHADERS = "visualization_shaders";

    /**
     * Not shown on the settings screen: when set, such as "http://127.0.0.1:8080", every server
     * address of the app goes to that server instead.
     */
    public static final String SERVER_BASE_URL = "server_base_url";

    /** The buffer sizes, in milliseconds of sound, with their titles. */
    private static final String[] BUFFER_SIZE_VALUES = {"250", "1000", "2000", "4000", "8000", "16000", "0"};
    private static final int[] BUFFER_SIZE_TITLES = {
            Resources2.Strings.settings_buffer_size_challenge_yourself,
            Resources2.Strings.settings_buffer_size_small,
            Resources2.Strings.settings_buffer_size_normal,
            Resources2.Strings.settings_buffer_size_large,
            Resources2.Strings.settings_buffer_size_huge,
            Resources2.Strings.settings_buffer_size_i_need_more,
            Resources2.Strings.settings_buffer_size_im_chuck_norris};

    private Preferences() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(NoiseApp.instance);
    }

    /** Null for keys that are not settings. */
    public static Object getDefaultValue(String key) {
        switch (key) {
            case AUTOPLAY:
                return false;
            case PAUSE_HEADSET_DETACH:
            case VISUALIZATION_SHADERS:
                return true;
            case BUFFER_SIZE:
                return "2000";
            default:
                return null;
        }
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, (Boolean) getDefaultValue(key));
    }

    /** The value of a variant setting. */
    public static String get(String key) {
        return prefs().getString(key, (String) getDefaultValue(key));
    }

    /** The titles and the values of a variant setting's choices, in the same order. */
    public static Pair<String[], String[]> getSettingVariants(String key) {
        if (!BUFFER_SIZE.equals(key)) {
            throw new IllegalArgumentException("Not a variant setting: " + key);
        }
        String[] titles = new String[BUFFER_SIZE_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = AppFiles.getString(BUFFER_SIZE_TITLES[i]);
        }
        return new Pair<>(titles, BUFFER_SIZE_VALUES);
    }

    /** The rows of the settings screen, each setting under its category. */
    public static List<SettingItem> getItems() {
        return Arrays.asList(
                SettingItem.category(Resources2.Strings.settings_category_playback),
                SettingItem.check(AUTOPLAY, Resources2.Strings.settings_autoplay_title, Resources2.Strings.settings_autoplay_desc),
                SettingItem.check(PAUSE_HEADSET_DETACH, Resources2.Strings.settings_pause_headset_detach_title, 0),
                SettingItem.category(Resources2.Strings.settings_category_network),
                SettingItem.variants(BUFFER_SIZE, Resources2.Strings.settings_buffer_size_title),
                SettingItem.category(Resources2.Strings.settings_category_graphics),
                SettingItem.check(VISUALIZATION_SHADERS, Resources2.Strings.settings_visualization_shaders_title, Resources2.Strings.settings_visualization_shaders_desc));
    }

    /**
     * The address with its scheme and host replaced by the server that SERVER_BASE_URL names;
     * unchanged while that is unset.
     */
    public static String url(String address) {
        String base = prefs().getString(SERVER_BASE_URL, null);
        if (StringUtils.isBlank(base)) {
            return address;
        }
        return address.replaceFirst("^[a-z]+://[^/]+", base.replaceAll("/+$", ""));
    }
}
