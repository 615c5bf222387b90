package ru.ixtelor.dubsteponline;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.telephony.TelephonyManager;

public class Resources {

    public static Context mAppContext;

    private static Handler mQueue;

    public static final void INIT(Context context) {
        mAppContext = context;
        // The Handler binds to the calling thread's looper, so INIT must run on the main thread,
        // as it does from Application.onCreate.
        mQueue = new Handler();
    }

    public static final int intByDensity(int num) {
        // The cast truncates toward zero.
        return (int)(num * mAppContext.getResources().getDisplayMetrics().density);
    }

    public static final float floatByDensity(float num) {
        return num * mAppContext.getResources().getDisplayMetrics().density;
    }

    public static final String getVersionName() {
        String ver = "unknown";

        try {
            ver = mAppContext.getPackageManager().getPackageInfo(mAppContext.getApplicationInfo().packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // nothing
        }

        return ver;
    }

    public static final int getFormattedVersion() throws Throwable {
        String ver = getVersionName();
        StringBuilder num = new StringBuilder();
        int length = ver.length();
        for (int i = 0; i < length; ++i) {
            char c = ver.charAt(i);
            if (Character.isDigit(c))
                num.append(c);
        }
        // Keeps only the digits, so "1.2.10" gives 1210. If there are no digits, parseInt of the
        // empty string throws.
        return Integer.parseInt(num.toString());
    }

    public static final void post(Runnable task) {
        mQueue.post(task);
    }

    public static final void postDelayed(Runnable task, long delay) {
        mQueue.postDelayed(task, delay);
    }

    public static final void removeCallbacks(Runnable task) {
        mQueue.removeCallbacks(task);
    }

    public static String getDeviceLUID() {
        TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, androidId;
        tmDevice = "" + tm.getDeviceId();
        androidId = "" + android.provider.Settings.Secure.getString(mAppContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Builds a stable id from the hash codes of the Android ID and the device ID. A null value
        // is hashed as the text "null".
        java.util.UUID deviceUuid = new java.util.UUID(androidId.hashCode(), tmDevice.hashCode());
        return "ad0" + deviceUuid.toString();
    }

    public static Bitmap rescaleArtForNotify(Bitmap src, int size) {
        if (src == null) {
            return null;
        }

        float origWidth = src.getWidth();
        float origHeight = src.getHeight();
        float max = Math.max(origWidth, origHeight);

        if (max > size) {
            // Scales the longer side down to size, e.g. 800x600 with size 200 gives 200x150.
            // Bitmaps that already fit are returned as they are, not copied.
            float ratio = size / max;
            return Bitmap.createScaledBitmap(src, (int)(origWidth * ratio), (int)(origHeight * ratio), true);
        }
        else {
            return src;
        }
    }
}
