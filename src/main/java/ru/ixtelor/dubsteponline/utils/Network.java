/*
 * Tracks whether the device has network connectivity and tells registered listeners when that
 * changes. register must run first: it installs a receiver for connectivity broadcasts and fetches
 * the ConnectivityManager that isConnected, isConnectedOrConnecting and isWifi read. Each
 * broadcast asks the manager for the current state and passes it through setConnected to
 * notifyConnectionChanged, which calls listeners only on a real change.
 */
package ru.ixtelor.dubsteponline.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import ru.ixtelor.dubsteponline.NoiseApp;

/**
 * A class that wraps up access to the basic network state.
 * Provides various utility methods as well as a simple listener
 * mechanism to allow avoiding polling for common network state.
 */
public class Network {
    public final static ArrayList<ConnectivityListener> listeners = new ArrayList<ConnectivityListener>();

    public static ConnectivityManager connectivityManager;
    public static BroadcastReceiver receiver;

    public static boolean initialized;
    /**
     * connected starts as false but is not compared against until the first report replaces it.
     */
    public static boolean ignoreFirstChange = true;
    public static boolean connected = false;

    public static void setConnected(boolean connected) {
        notifyConnectionChanged(connected);
    }

    public static void notifyConnectionChanged(boolean connected) {
        if (ignoreFirstChange) {
            // the first change only stores the state, listeners are not notified
            ignoreFirstChange = false;
            Network.connected = connected;
            return;
        }

        // For example, a first call with true stores true and notifies nobody. A second true
        // returns here, and a later false updates the state and calls every listener with false.
        if (Network.connected == connected)
            return;

        Network.connected = connected;
        // Listeners run while the list's lock is held, so addListener and removeListener on other
        // threads wait until every listener has run.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i) {
                ConnectivityListener l = listeners.get(i);
                l.onConnectivityChanged(connected);
            }
        }
    }

    public static class BroadcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                return;
            // The intent's extras are not read; the state comes from the manager at the time the
            // broadcast is delivered.
            if (isConnected())
                setConnected(true);
            else
                setConnected(false);
        }
    }

    /**
     * Later calls return at once. The receiver goes to ctx, but the manager comes from
     * NoiseApp.instance.
     */
    public static void register(Context ctx) {
        if (initialized)
            return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new BroadcastListener();
        ctx.registerReceiver(receiver, filter);

        /**
         * Init connectivity mgr
         */
        connectivityManager = (ConnectivityManager) NoiseApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            throw new RuntimeException("Internet radio on a device without connectivity manager available");

        initialized = true;
    }

    public static boolean isConnected() {
        // Null active network info, as when no network is up, counts as not connected, and the two
        // checks below follow the same rule.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        return networkInfo.isConnected();
    }

    public static boolean isConnectedOrConnecting() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        return networkInfo.isConnectedOrConnecting();
    }

    public static boolean isWifi() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        // WiMAX counts as Wi-Fi here, and any other type, such as mobile, returns false.
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX;
    }

    public static void addListener(ConnectivityListener listener) {
        synchronized (listeners) {
            // Adding a listener twice keeps a single entry, so it is called once per change;
            // equals decides whether two listeners are the same.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public static void removeListener(ConnectivityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static interface ConnectivityListener {
        void onConnectivityChanged(boolean connectivityAvailable);
    }

}
