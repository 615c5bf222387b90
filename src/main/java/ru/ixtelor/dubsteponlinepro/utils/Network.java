/*
 * Tracks device connectivity in process-wide static state. Once register installs a receiver for
 * connectivity broadcasts and caches the ConnectivityManager, each broadcast reads the active
 * network and passes the result through updateState to dispatch. Dispatch notifies the added
 * listeners only when the state flips. The query methods use the cached manager, so register must
 * be called before them.
 */
package ru.ixtelor.dubsteponlinepro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import ru.ixtelor.dubsteponlinepro.NoiseApp;

public class Network {
    private static BroadcastReceiver receiver;
    private static final ArrayList<ConnectionListener> listeners = new ArrayList<>();
    /**
     * lastState holds the last value seen by dispatch, and firstUpdate makes the first call only
     * seed it.
     */
    private static boolean firstUpdate = true, lastState = false;

    private static ConnectivityManager connectivityManager;
    private static boolean registered;

    public interface ConnectionListener {
        void onStateChanged(boolean isConnected);
    }

    public static class BroadcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored, and the state is read fresh from the manager rather than
            // from intent extras.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                updateState(isConnected());
        }
    }

    public static void updateState(boolean isConnected) {

        dispatch(isConnected);
    }

    private static void dispatch(boolean isConnected) {

        // The first reported state is only recorded; listeners hear about changes after it
        if (firstUpdate) {
            firstUpdate = false;
            lastState = isConnected;
            return;
        }

        // Repeated reports of the same state are dropped: after true, a second true notifies
        // nobody.
        if (lastState == isConnected)
            return;

        lastState = isConnected;

        // Callbacks run under the lock that addListener and removeListener take, so those calls
        // from another thread wait until dispatch ends.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStateChanged(isConnected);
            }
        }
    }


    public static void register(Context context) {
        // Once registration has succeeded, later calls do nothing, so only one receiver is
        // installed.
        if (registered)
            return;

        receiver = new BroadcastListener();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        connectivityManager = (ConnectivityManager) NoiseApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            throw new RuntimeException("Internet radio on a device without connectivity manager available");

        registered = true;
    }

    public static boolean isConnected() {

        NetworkInfo state = connectivityManager.getActiveNetworkInfo();

        // No active network counts as disconnected.
        if (state == null)
            return false;

        return state.isConnected();
    }

    public static boolean isConnectedOrConnecting() {

        NetworkInfo state = connectivityManager.getActiveNetworkInfo();

        if (state == null)
            return false;

        return state.isConnectedOrConnecting();
    }

    public static boolean isWifi() {

        NetworkInfo state = connectivityManager.getActiveNetworkInfo();

        if (state == null)
            return false;

        // WiMAX counts as Wi-Fi here.
        return state.getType() == ConnectivityManager.TYPE_WIFI
                || state.getType() == ConnectivityManager.TYPE_WIMAX;
    }

    public static void addListener(ConnectionListener callback) {
        synchronized (listeners) {
            // Duplicates are skipped, so a callback added twice is still notified only once per
            // change.
            if (!listeners.contains(callback))
                listeners.add(callback);
        }
    }

    public static void removeListener(ConnectionListener callback) {
        synchronized (listeners) {
            listeners.remove(callback);
        }
    }
}
