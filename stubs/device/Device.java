// Stand-in for the phone (not a test): the part of Android that Robolectric leaves to the caller.
// It keeps the stack of screens, runs the services the app starts, finds the windows on screen
// and moves the clock along with real time.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The system side of the phone: screens, services, windows and the clock. */
final class Device {
    /** Real time; System.currentTimeMillis is Robolectric's clock inside the sandbox. */
    private static final Clock REAL = Clock.systemUTC();

    final Application app = RuntimeEnvironment.getApplication();
    /** Activities started outside the app (a browser, a share chooser), in order. */
    final List<Intent> outside = new ArrayList<>();

    private final PrintStream out;
    /** The screens, the top one last. */
    private final List<Screen> screens = new ArrayList<>();
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    private int startId;
    private int toasts;
    /** What the screen shows, drawn again at each frame. */
    private Bitmap screen;
    /** The window that the touch going on began in. */
    private View touched;

    /** One activity and where it is in its life. */
    private static final class Screen {
        final ActivityController<?> controller;
        boolean resumed = true;
        boolean stopped;

        Screen(ActivityController<?> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    Device(PrintStream out) {
        this.out = out;
    }

    /** Prints one line about what happened on the phone. */
    void note(String what) {
        out.println("  [" + what + "]");
    }

    private static long realMillis() {
        return REAL.millis();
    }

    /** Starts the launcher activity, as the launcher icon does. */
    void launch() {
        if (!screens.isEmpty()) {
            note("already open: " + name(top().activity()));
            return;
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null)
            throw new IllegalStateException("the manifest has no launcher activity");
        startActivity(intent);
        settle();
    }

    private Screen top() {
        return screens.get(screens.size() - 1);
    }

    /** Runs what is due on the UI thread, then does what the app asked of the system, until calm. */
    void settle() {
        for (int round = 0; round < 50; round++) {
            idle();
            boolean changed = startActivities() | endFinishedActivities() | runServices();
            if (!changed)
                break;
        }
        List<?> shown = shadowOf(app).getShownToasts();
        if (shown.size() > toasts) {
            toasts = shown.size();
            note("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Runs what is due on the UI thread. Each frame moves Robolectric's clock on by itself, so an
     * animation that restarts forever (a looping demo) gets 100 ms of frames, not all of them.
     */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 100;
        while (!looper.isIdle() && SystemClock.uptimeMillis() < end)
            looper.runOneTask();
    }

    /** As ShadowLooper.idleFor, through idle() above: the clock moves on ms, running what falls due. */
    private static void idleFor(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            idle();
            long now = SystemClock.uptimeMillis();
            if (now >= end)
                break;
            long next = looper.getNextScheduledTaskTime().toMillis();
            ShadowSystemClock.advanceBy(Duration.ofMillis((next == 0 ? end : Math.min(end, Math.max(now, next))) - now));
        }
    }

    /** Real time passes; the UI thread runs and Robolectric's clock follows. */
    void waitReal(long ms) throws InterruptedException {
        long end = realMillis() + ms;
        long last = realMillis();
        while (true) {
            settle();
            long now = realMillis();
            if (now > last) {
                idleFor(now - last);
                last = now;
                frame();
            }
            if (now >= end)
                break;
            Thread.sleep(Math.min(10, end - now));
        }
        settle();
    }

    /** Moves Robolectric's clock at once and runs what became due. */
    void advance(long ms) {
        idleFor(ms);
        frame();
        settle();
    }

    // ---- activities

    private boolean startActivities() {
        ShadowApplication shadow = shadowOf(app);
        boolean changed = false;
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            startActivity(intent);
            changed = true;
        }
        return changed;
    }

    private void startActivity(Intent intent) {
        PackageManager pm = app.getPackageManager();
        ActivityInfo info = null;
        try {
            ComponentName component = intent.getComponent();
            if (component != null) {
                info = pm.getActivityInfo(component, 0);
            } else {
                ResolveInfo resolved = pm.resolveActivity(intent, 0);
                info = resolved == null ? null : resolved.activityInfo;
            }
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            outside.add(intent);
            note("started outside the app: " + describe(intent));
            return;
        }

        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class for " + info.name, e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen screen : new ArrayList<>(screens))
                screen.activity().finish();
            endFinishedActivities();
        }

        Screen same = null;
        for (Screen screen : screens) {
            if (screen.activity().getClass() == cls)
                same = screen;
        }
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean reuse = same != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (singleTop && same == top()));
        if (reuse) {
            for (int i = screens.indexOf(same) + 1; i < screens.size(); i++)
                screens.get(i).activity().finish();
            endFinishedActivities();
            same.controller.newIntent(intent);
            note("screen brought back: " + name(same.activity()));
            return;
        }

        Screen below = screens.isEmpty() ? null : top();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        screens.add(new Screen(Robolectric.buildActivity(cls, intent).setup()));
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
        note("screen opened: " + cls.getSimpleName());
    }

    private boolean endFinishedActivities() {
        List<Screen> ended = new ArrayList<>();
        for (Screen screen : screens) {
            if (screen.activity().isFinishing() || screen.activity().isDestroyed())
                ended.add(screen);
        }
        if (ended.isEmpty())
            return false;
        for (Screen screen : ended) {
            if (screen.resumed) {
                screen.controller.pause();
                screen.resumed = false;
            }
        }
        screens.removeAll(ended);
        if (!screens.isEmpty()) {
            Screen top = top();
            if (top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            if (!top.resumed) {
                top.controller.resume();
                top.resumed = true;
            }
        }
        for (Screen screen : ended) {
            if (!screen.activity().isDestroyed()) {
                if (!screen.stopped)
                    screen.controller.stop();
                screen.controller.destroy();
            }
            note("screen closed: " + name(screen.activity()));
        }
        if (screens.isEmpty())
            note("no screen open");
        return true;
    }

    /** Ends every screen and every service, then keeps the app's data in a new folder. */
    Path endAll() throws IOException {
        for (Screen screen : screens)
            screen.activity().finish();
        endFinishedActivities();
        for (String name : new ArrayList<>(services.keySet()))
            stopService(name);
        settle();
        // as when a process ends: pending SharedPreferences writes are done first
        QueuedWork.waitToFinish();
        Path saved = Files.createTempDirectory("phone-data");
        copy(app.getDataDir().toPath(), saved);
        return saved;
    }

    /** Puts back the app's data that endAll kept, before the app reads it. */
    static void restoreData(Path saved, Context context) throws IOException {
        copy(saved, context.getDataDir().toPath());
        try (Stream<Path> paths = Files.walk(saved)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- services

    private boolean runServices() {
        ShadowApplication shadow = shadowOf(app);
        boolean changed = false;
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            if (intent.getComponent() != null)
                changed |= stopService(intent.getComponent().getClassName());
        }
        for (Map.Entry<String, ServiceController<?>> entry : new ArrayList<>(services.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf())
                changed |= stopService(entry.getKey());
        }
        return changed;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null)
            throw new IllegalStateException("a service started without its class: " + intent);
        String name = component.getClassName();
        ServiceController<?> controller = services.get(name);
        if (controller == null) {
            Class<? extends Service> cls;
            try {
                cls = Class.forName(name).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no class for " + name, e);
            }
            controller = Robolectric.buildService((Class) cls, intent).create();
            services.put(name, controller);
            note("service created: " + cls.getSimpleName());
        } else {
            controller.withIntent(intent);
        }
        controller.startCommand(0, ++startId);
    }

    private boolean stopService(String name) {
        ServiceController<?> controller = services.remove(name);
        if (controller == null)
            return false;
        controller.destroy();
        note("service destroyed: " + name.substring(name.lastIndexOf('.') + 1));
        return true;
    }

    // ---- windows

    /** The windows on screen, bottom first: the top screen's and any not owned by a screen. */
    List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<ViewRootImpl> roots = ReflectionHelpers.getField(global, "mRoots");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
        List<IBinder> hidden = new ArrayList<>();
        for (int i = 0; i < screens.size() - 1; i++)
            hidden.add(screens.get(i).activity().getActivityToken());
        List<View> result = new ArrayList<>();
        List<Integer> layers = new ArrayList<>();
        for (int i = 0; i < roots.size(); i++) {
            View view = roots.get(i).getView();
            if (view == null || view.getVisibility() != View.VISIBLE || !view.isAttachedToWindow())
                continue;
            if (hidden.contains(params.get(i).token))
                continue;
            // as the window manager stacks them: the screen, its dialogs, panels, system windows
            int type = params.get(i).type;
            int layer = type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0
                    : type < WindowManager.LayoutParams.FIRST_SUB_WINDOW ? 1
                    : type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? 2 : 3;
            int at = 0;
            while (at < layers.size() && layers.get(at) <= layer)
                at++;
            result.add(at, view);
            layers.add(at, layer);
        }
        return result;
    }

    /** Draws every window, bottom first, with the dim behind dialogs, as the screen shows them. */
    Bitmap drawScreen() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        if (screen == null)
            screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        long now = SystemClock.uptimeMillis();
        for (View root : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            // as ViewRootImpl.draw: view animations take their time from here
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", now);
            Rect frame = frame(root);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            root.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    /**
     * A frame: the screen is drawn again when a window has changed. Robolectric does not draw by
     * itself, and scrolling (computeScroll) and view animations move on only as they are drawn.
     */
    private void frame() {
        for (View root : windows()) {
            if (root.isDirty()) {
                drawScreen();
                return;
            }
        }
    }

    /**
     * Where the window manager puts a window on the screen, by its gravity and offsets (Robolectric
     * leaves every window at 0,0).
     */
    Rect frame(View root) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        int gravity = params.gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.LEFT : params.gravity;
        Rect frame = new Rect();
        Gravity.apply(gravity, root.getWidth(), root.getHeight(),
                new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), params.x, params.y, frame);
        return frame;
    }

    /** A view's place on the screen: its window's frame plus its place in the window. */
    int[] locationOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect frame = frame(view.getRootView());
        at[0] += frame.left;
        at[1] += frame.top;
        return at;
    }

    /**
     * A touch on the screen, as the input system hands it on: the gesture goes to the top window
     * that holds the point or is touch-modal, in that window's coordinates.
     */
    void touch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = null;
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0 && touched == null; i--) {
                View root = windows.get(i);
                int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
                if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0)
                    continue;
                if (frame(root).contains((int) event.getX(), (int) event.getY())
                        || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) {
                    touched = root;
                } else if ((flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                    MotionEvent outside = MotionEvent.obtain(event);
                    outside.setAction(MotionEvent.ACTION_OUTSIDE);
                    root.dispatchTouchEvent(outside);
                    outside.recycle();
                }
            }
        }
        if (touched == null)
            return;
        Rect frame = frame(touched);
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-frame.left, -frame.top);
        touched.dispatchTouchEvent(local);
        local.recycle();
    }

    /** A key, to the top window that can take focus. */
    void key(KeyEvent event) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            int flags = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                windows.get(i).dispatchKeyEvent(event);
                return;
            }
        }
    }

    /** The top window's root view (a dialog above the screen, else the screen). */
    View topWindow() {
        List<View> windows = windows();
        if (windows.isEmpty())
            throw new IllegalStateException("no window on screen");
        return windows.get(windows.size() - 1);
    }

    /** An intent's action, data, type, class and extras on one line. */
    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null)
            text.append(' ').append(intent.getData());
        if (intent.getType() != null)
            text.append(" type=").append(intent.getType());
        if (intent.getComponent() != null)
            text.append(" class=").append(intent.getComponent().getClassName());
        if (intent.getExtras() != null) {
            for (String key : new TreeSet<>(intent.getExtras().keySet())) {
                Object value = intent.getExtras().get(key);
                if (!(value instanceof Intent))
                    text.append(' ').append(key).append("=\"").append(value).append('"');
            }
        }
        return text.toString();
    }

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }
}
