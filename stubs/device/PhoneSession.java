// Stand-in for the phone (not a test): runs the commands that device.Phone collected, inside
// Robolectric, against the app as Android starts it. Started by device.Phone through JUnitCore.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import ru.ixtelor.dubsteponline.controls.FadeScrollingLabel;

/** Runs the phone's commands in order; the run fails if one fails (the rest are not run). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PhoneSession.SCREEN, application = RestartedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhoneSession {
    /** The screen: 1080 x 2340 pixels. */
    static final String SCREEN = "w360dp-h780dp-xxhdpi";

    private final PrintStream out = System.out;
    private Device device;
    private long downTime;

    @Test
    public void run() {
        // view animations run as they are drawn, frame by frame (see Device.frame)
        ShadowView.setUseRealViewAnimations(true);
        device = new Device(out);
        List<String> commands = Phone.parse(System.getProperty(Phone.COMMANDS_PROPERTY, ""));
        if (!commands.contains("start"))
            commands.add(0, "start");
        String data = System.getProperty(Phone.DATA_PROPERTY);
        for (int i = 0; i < commands.size(); i++) {
            String command = commands.get(i);
            if (i > 0 || data == null)
                out.println("> " + command);
            try {
                if (command.equals("restart")) {
                    // the process ends; Phone starts a new one on this data for the rest
                    System.setProperty(Phone.RESTART_PROPERTY, device.endAll().toString());
                    System.setProperty(Phone.COMMANDS_PROPERTY,
                            String.join("\n", commands.subList(i + 1, commands.size())));
                    device.note("the app's process ends");
                    return;
                }
                run(command.split("\\s+"), command);
            } catch (Throwable e) {
                out.println("  FAILED: " + e);
                for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
                    out.println("  caused by: " + cause);
                Throwable root = e;
                while (root.getCause() != null)
                    root = root.getCause();
                // where the app failed: the frames above the phone's own
                StackTraceElement[] frames = root.getStackTrace();
                for (int f = 0; f < Math.min(12, frames.length) && !frames[f].getClassName().startsWith("device."); f++)
                    out.println("    at " + frames[f]);
                out.flush();
                throw new AssertionError("command failed: " + command);
            }
            out.flush();
        }
    }

    private void run(String[] w, String line) throws Exception {
        switch (w[0]) {
            case "start":
                device.launch();
                break;
            case "tap":
                if (w.length == 2)
                    tapId(w[1]);
                else
                    tap(number(w, 1), number(w, 2));
                break;
            case "hold":
                touch(MotionEvent.ACTION_DOWN, number(w, 1), number(w, 2));
                device.waitReal((long) number(w, 3));
                if (w.length > 5)
                    move(number(w, 1), number(w, 2), number(w, 4), number(w, 5), 300);
                touch(MotionEvent.ACTION_UP, number(w, w.length > 5 ? 4 : 1), number(w, w.length > 5 ? 5 : 2));
                device.settle();
                break;
            case "swipe":
                touch(MotionEvent.ACTION_DOWN, number(w, 1), number(w, 2));
                move(number(w, 1), number(w, 2), number(w, 3), number(w, 4), w.length > 5 ? (long) number(w, 5) : 300);
                touch(MotionEvent.ACTION_UP, number(w, 3), number(w, 4));
                device.settle();
                break;
            case "back":
                device.topWindow();
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                device.settle();
                break;
            case "wait":
                device.waitReal((long) number(w, 1));
                break;
            case "advance":
                device.advance((long) number(w, 1));
                break;
            case "text":
                device.settle();
                if (device.windows().isEmpty())
                    out.println("  (no window on screen)");
                else
                    texts(device.topWindow());
                break;
            case "shot":
                shot(argument(w, 1));
                break;
            case "notification":
                if (w.length == 1)
                    notifications();
                else
                    notificationAction(w[1]);
                break;
            case "intents":
                intents();
                break;
            case "key":
                mediaButton(argument(w, 1));
                break;
            case "unplug":
                device.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                device.settle();
                break;
            case "datasaver":
                dataSaver(argument(w, 1));
                break;
            case "setting":
                setting(argument(w, 1), argument(line.split("\\s+", 3), 2));
                break;
            case "clipboard":
                ClipData clip = device.app.getSystemService(ClipboardManager.class).getPrimaryClip();
                out.println(clip == null || clip.getItemCount() == 0 ? "  (empty)"
                        : "  \"" + clip.getItemAt(0).coerceToText(device.app) + "\"");
                break;
            case "toast":
                String toast = ShadowToast.getTextOfLatestToast();
                out.println(toast == null ? "  (none)" : "  \"" + toast + "\"");
                break;
            case "help":
                out.print(Phone.USAGE);
                break;
            default:
                throw new IllegalArgumentException("unknown command; try: help");
        }
    }

    // ---- touches and keys

    private void tapId(String name) {
        device.settle();
        View view = find(device.topWindow(), name);
        if (view == null)
            throw new IllegalArgumentException("no view " + name + " in the top window");
        if (!view.isShown())
            throw new IllegalStateException(name + " is not shown");
        int[] at = device.locationOnScreen(view);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        out.println("  at " + (int) x + " " + (int) y);
        tap(x, y);
    }

    /** Down, then up 50 ms later on Robolectric's clock (real time may be longer while drawing). */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        device.advance(50);
        touch(MotionEvent.ACTION_UP, x, y);
        device.settle();
    }

    /** The pressed finger moves in steps, one every 16 ms on Robolectric's clock. */
    private void move(float x1, float y1, float x2, float y2, long ms) {
        int steps = (int) Math.max(5, ms / 16);
        for (int i = 1; i <= steps; i++) {
            device.advance(ms / steps);
            float f = i / (float) steps;
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
        }
    }

    /** A touch on the screen, handed to the window under it as the touch screen does. */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        device.touch(event);
        event.recycle();
    }

    private void key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        device.key(new KeyEvent(now, now, action, code, 0));
    }

    // ---- what the screen shows

    /** Prints the shown texts of a window with their ids, then its clickable ids. */
    private void texts(View root) {
        List<String> clickable = new ArrayList<>();
        texts(root, clickable);
        if (!clickable.isEmpty())
            out.println("  clickable: " + String.join(" ", clickable));
    }

    private void texts(View view, List<String> clickable) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0
                || !view.getGlobalVisibleRect(new Rect()))
            return;
        String text = null;
        if (view instanceof FadeScrollingLabel)
            text = ((FadeScrollingLabel) view).text;
        else if (view instanceof TextView)
            text = String.valueOf(((TextView) view).getText());
        String id = idName(view);
        if (text != null && !text.isEmpty())
            out.println("  " + (id == null ? "-" : id) + ": " + quote(text));
        if (view.isClickable() && id != null)
            clickable.add(id);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                texts(group.getChildAt(i), clickable);
        }
    }

    /** Draws the whole screen into a PNG file. */
    private void shot(String file) throws Exception {
        device.settle();
        Bitmap bitmap = device.drawScreen();
        File target = new File(file).getAbsoluteFile();
        try (OutputStream stream = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("  " + target + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    // ---- notification

    private List<StatusBarNotification> posted() {
        NotificationManager manager = device.app.getSystemService(NotificationManager.class);
        return Arrays.asList(manager.getActiveNotifications());
    }

    private void notifications() {
        device.settle();
        List<StatusBarNotification> all = posted();
        if (all.isEmpty())
            out.println("  (no notification)");
        for (StatusBarNotification posted : all) {
            Notification n = posted.getNotification();
            out.println("  title: " + quote(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            out.println("  text: " + quote(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            out.println("  open: " + (n.contentIntent != null ? "yes" : "no"));
            remoteViews("small view", n.contentView);
            remoteViews("big view", n.bigContentView);
        }
    }

    private void remoteViews(String title, RemoteViews views) {
        if (views == null)
            return;
        out.println("  " + title + " (" + device.app.getResources().getResourceEntryName(views.getLayoutId()) + "):");
        remoteView(apply(views));
    }

    private void remoteView(View view) {
        String name = idName(view);
        if (view.getVisibility() == View.VISIBLE && name != null) {
            String what = null;
            if (view instanceof TextView)
                what = quote(((TextView) view).getText());
            else if (view instanceof ImageView) {
                int resource = ReflectionHelpers.getField(view, "mResource");
                what = resource != 0 ? "image " + device.app.getResources().getResourceEntryName(resource)
                        : ((ImageView) view).getDrawable() != null ? "image" : "no image";
            }
            if (view.hasOnClickListeners())
                what = what == null ? "clickable" : what + ", clickable";
            if (what != null)
                out.println("    " + name + ": " + what);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                remoteView(group.getChildAt(i));
        }
    }

    private View apply(RemoteViews views) {
        return views.apply(device.app, new FrameLayout(device.app));
    }

    private void notificationAction(String action) throws Exception {
        device.settle();
        List<StatusBarNotification> all = posted();
        if (all.isEmpty())
            throw new IllegalStateException("no notification");
        // Only the first posted notification can be opened or clicked here, while on a phone any
        // posted notification can be.
        Notification n = all.get(0).getNotification();
        if (action.equals("open")) {
            if (n.contentIntent == null)
                throw new IllegalStateException("the notification has no content intent");
            // Sending the content intent is all this stub does. On Android, tapping a notification
            // that has FLAG_AUTO_CANCEL also removes it, but here the notification stays posted
            // after "open".
            n.contentIntent.send();
            device.settle();
            return;
        }
        for (RemoteViews views : new RemoteViews[] {n.bigContentView, n.contentView}) {
            if (views == null)
                continue;
            View view = find(apply(views), action);
            if (view != null && view.hasOnClickListeners()) {
                view.performClick();
                device.settle();
                return;
            }
        }
        throw new IllegalArgumentException("no clickable " + action + " in the notification");
    }

    // ---- the system

    private void intents() {
        if (device.outside.isEmpty())
            out.println("  (none)");
        int number = 1;
        for (Intent intent : device.outside) {
            out.println("  " + number++ + ". " + Device.describe(intent));
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            if (inner != null)
                out.println("     inner: " + Device.describe(inner));
        }
    }

    /** A media button press: key down, then key up, to the manifest's MEDIA_BUTTON receiver. */
    private void mediaButton(String name) {
        int code = name.matches("\\d+") ? Integer.parseInt(name)
                : KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN)
            throw new IllegalArgumentException("unknown key code " + name);
        Intent query = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(device.app.getPackageName());
        List<ResolveInfo> receivers = device.app.getPackageManager().queryBroadcastReceivers(query, 0);
        if (receivers.isEmpty())
            throw new IllegalStateException("no MEDIA_BUTTON receiver in the manifest");
        ComponentName receiver = new ComponentName(receivers.get(0).activityInfo.packageName,
                receivers.get(0).activityInfo.name);
        long now = SystemClock.uptimeMillis();
        // On Android a media key press goes first to the active media session. A manifest
        // MEDIA_BUTTON receiver gets it only when no session takes it. This stub skips sessions
        // and sends both the down and the up straight to the first receiver that the package
        // manager lists.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, code, 0));
            device.app.sendBroadcast(intent);
            device.settle();
        }
        out.println("  " + KeyEvent.keyCodeToString(code) + " to " + receivers.get(0).activityInfo.name);
    }

    private void dataSaver(String state) {
        if (!state.equals("on") && !state.equals("off"))
            throw new IllegalArgumentException("datasaver on|off");
        ConnectivityManager manager = device.app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setRestrictBackgroundStatus(state.equals("on")
                ? ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
                : ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
        device.app.sendBroadcast(new Intent(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED));
        device.settle();
    }

    private void setting(String key, String value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(device.app).edit();
        if (value.equals("true") || value.equals("false"))
            editor.putBoolean(key, Boolean.parseBoolean(value));
        else
            editor.putString(key, value);
        editor.commit();
        device.settle();
    }

    // ---- helpers

    /** The first view below root whose id has this name. */
    private static View find(View root, String name) {
        if (name.equals(idName(root)))
            return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID)
            return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String quote(CharSequence text) {
        return text == null ? "null" : "\"" + text.toString().replace("\n", "\\n") + "\"";
    }

    private static float number(String[] w, int i) {
        return Float.parseFloat(argument(w, i));
    }

    private static String argument(String[] w, int i) {
        if (w.length <= i)
            throw new IllegalArgumentException("missing argument; try: help");
        return w[i];
    }
}
