package unnamed;

import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ru.ixtelor.dubsteponline.NoiseApp;

/**
 * The app's files, strings and density helpers, all read through NoiseApp.instance.
 */
public class AppFiles {

    /**
     * The app's files folder, ending with a separator. NoiseApp.instance must be set before this
     * class loads.
     */
    public static final String basePath = NoiseApp.instance.getFilesDir().getAbsolutePath() + File.separator;

    private static final String ID_FILE = "luid";

    public static final int intByDensity(float num) {
        // Rounds to the nearest pixel.
        return Math.round(num * NoiseApp.instance.getResources().getDisplayMetrics().density);
    }

    public static final float floatByDensity(float num) {
        return num * NoiseApp.instance.getResources().getDisplayMetrics().density;
    }

    public static int dp(float num) {
        return intByDensity(num);
    }

    public static int dpInt(int num) {
        return intByDensity(num);
    }

    public static float dpFloat(float num) {
        return floatByDensity(num);
    }

    public static int dpToPx(float num) {
        return intByDensity(num);
    }

    public static int dpToPxInt(int num) {
        return intByDensity(num);
    }

    public static String getString(int resId, Object... formatArgs) {
        return NoiseApp.instance.getString(resId, formatArgs);
    }

    public static final String getVersionName() {
        String ver = "unknown";

        try {
            ver = NoiseApp.instance.getPackageManager().getPackageInfo(NoiseApp.instance.getApplicationInfo().packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // nothing
        }

        return ver;
    }

    /**
     * The id of this installation: made once at random and kept in the files folder, so the
     * same id comes back after a restart.
     */
    public static synchronized String getInstallationId() {
        File file = new File(basePath, ID_FILE);
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            String id = new String(data, 0, Math.max(read, 0), StandardCharsets.UTF_8).trim();
            if (!id.isEmpty()) {
                return id;
            }
        } catch (Throwable ignored) {
            // no id yet
        }
        String id = "ad0" + UUID.randomUUID();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            Log.error("AppFiles", "Cannot keep the id", e);
        }
        return id;
    }
}
