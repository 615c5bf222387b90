/*
 * Runs small tasks on named message queues: the main thread's queue plus one background
 * HandlerThread for each other queue name. The static initializer fills the shared queues map
 * once, when the class loads. Every post and remove call then looks its queue up by name in that
 * map while holding lock. invokeMethodDelayed wraps a reflective method call in such a task.
 */
package ru.ixtelor.dubsteponline.multithreading;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Keep;
import unnamed.Log;
import unnamed.TaskBody;

public class MT {
    public static final String TAG = "MT";

    @Keep public static final String QUEUE_UI = "ui";
    @Keep public static final String QUEUE_ALBUM_ART = "album_art";
    @Keep public static final String QUEUE_MISC = "misc";

    /**
     * Maps each queue name to the Handler that runs its tasks. Only the static initializer fills
     * it, so a name missing here makes the post and remove methods throw.
     */
    public static final Map<String, Handler> queues = new HashMap<>();
    public static final Object lock = new Object();

    static {
        // create handler for the main thread
        queues.put(QUEUE_UI, new Handler(Looper.getMainLooper()));

        // start and populate handlers for other threads
        try {
            // Every static String field whose name starts with QUEUE becomes a queue, so adding
            // such a constant adds a thread. For QUEUE_ALBUM_ART, the value album_art gives a
            // thread named MTT_album_art. QUEUE_UI is skipped because the main looper already
            // serves it.
            Field[] fields = MT.class.getDeclaredFields();
            for (Field field : fields) {
                if (!field.getName().startsWith("QUEUE"))
                    continue;
                if (field.getName().equals("QUEUE_UI"))
                    continue;

                // start thread
                String queueName = (String) field.get(null);
                HandlerThread thread = new HandlerThread("MTT_" + queueName);
                thread.setPriority(Thread.NORM_PRIORITY);
                // The thread must be started before getLooper is called, because getLooper waits
                // for the looper that the running thread creates.
                thread.start();

                // create handler
                queues.put(queueName, new Handler(thread.getLooper()));
            }
        } catch (Throwable e) {
            // Any failure while reading fields or starting threads aborts class loading, and the
            // first exception is not attached.
            throw new RuntimeException("Can't start handlers");
        }
    }

    public static void postToUi(final TaskBody r) {
        postDelayed(QUEUE_UI, r, 0);
    }

    public static void postToUiDelayed(final TaskBody r, final long delayMs) {
        postDelayed(QUEUE_UI, r, delayMs);
    }

    public static void post(final String queue, final TaskBody r) {
        postDelayed(queue, r, 0);
    }

    public static void postDelayed(final String queue, final TaskBody r, final long delayMs) {
        synchronized (lock) {
            Handler h = getHandler(queue);
            if (h == null)
                throw new RuntimeException("Queue '" + queue + "' is not present");
            h.postDelayed(r, delayMs);
        }
    }

    /**
     * Calls methodName on r from the given queue after delayMs. If r is a Class, a static method
     * of that class is called with a null target.
     */
    public static void invokeMethodDelayed(final String queue,
                                           long delayMs,
                                           final Object r,
                                           final String methodName,
                                           final Class<?>[] paramTypes,
                                           final Object... params) {
        postDelayed(queue, new TaskBody() {
            @Override
            public void execute() {
                Object target = r;
                Class<?> containerClass;
                if (target instanceof Class<?>) {
                    containerClass = (Class<?>) target;
                    target = null;
                } else {
                    containerClass = r.getClass();
                }

                Class<?> clazz = containerClass;
                Method targetMethod = null;
                // Walks from the starting class up through its superclasses until one declares the
                // method with exactly these parameter types. A private method of a parent class is
                // found this way, and containerClass ends up naming the declaring class for the
                // log message.
                do {
                    try {
                        targetMethod = clazz.getDeclaredMethod(methodName, paramTypes);
                        containerClass = clazz;
                        break;
                    } catch (Throwable ignored) {
                        clazz = clazz.getSuperclass();
                        if (clazz == null)
                            break;
                    }
                } while (true);

                // setAccessible lets private methods run. Any failure here, including an exception
                // thrown by the method itself, is logged rather than thrown on the queue's thread.
                try {
                    targetMethod.setAccessible(true);
                    targetMethod.invoke(target, (Object[]) params);
                } catch (Throwable e) {
                    Log.error(TAG, "Error calling method '" + methodName + "' for class '" + containerClass.getName() + "'", e);
                }

            }
        }, delayMs);
    }

    public static void removeFromUi(final TaskBody r) {
        synchronized (lock) {
            Handler h = getHandler(QUEUE_UI);
            if (h == null)
                throw new RuntimeException("Queue '" + QUEUE_UI + "' is not present");
            h.removeCallbacks(r);
        }
    }

    public static void removeFromQueue(final String queue, final TaskBody r) {
        synchronized (lock) {
            Handler h = getHandler(queue);
            if (h == null)
                throw new RuntimeException("Queue '" + queue + "' is not present");
            h.removeCallbacks(r);
        }
    }

    public static Handler getHandler(String name) {
        return queues.get(name);
    }
}
