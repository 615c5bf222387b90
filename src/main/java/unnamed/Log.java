/*
 * Forwards each call to android.util.Log under the given tag: d, debug and log write at debug
 * level, i and info at info level, warn at warning level, and e and error at error level with the
 * throwable attached.
 */
package unnamed;

/**
 * The app's log, written through android.util.Log.
 */
public final class Log {
    /**
     * Private, so the class is never instantiated and is used only through its static methods.
     */
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }

    public static void error(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }
}
