/*
 * Keeps one shared watcher that reports connectivity to whichever callback was passed to init()
 * last. Each init() swaps in the new context and callback and tests at once, and testConnection()
 * reads the active network through ConnectivityManager. Nothing is reported while the device has
 * stayed connected; from the first disconnection on, every test reports, connected or not.
 */
package com.daldavio.sweepin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldavio.sweepin.bridge.OnConnectionChanges;

public class ConnectivityChanges {

    private static ConnectivityChanges ourInstance = null;

    private Context context;

    private OnConnectionChanges connectionChanges;

    private boolean hasDisconnectOnce = false;

    /**
     * Tests again on each later network change, for the screen that called init() last. It is
     * registered once, on the application context. The sticky state sent on registering is
     * skipped, since init() has just tested it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast()) {
                testConnection();
            }
        }
    };

    public static ConnectivityChanges getInstance() {
        if (ourInstance == null) {
            ourInstance = new ConnectivityChanges();
        }
        return ourInstance;
    }

    public void init(Context context, OnConnectionChanges connectionChanges) {
        // The context is null only before the first init(), so later calls change the target
        // without registering again.
        if (this.context == null) {
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        this.context = context;
        this.connectionChanges = connectionChanges;
        testConnection();

    }

    public void testConnection() {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network counts as disconnected, and a network that is still connecting
            // already counts as connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (!isConnected) {
                hasDisconnectOnce = true;
            }
            // The flag is never cleared: a test while online at startup stays silent, but after
            // one drop each later reconnect is reported as true.
            if (hasDisconnectOnce) {
                connectionChanges.onConnectionChanges(isConnected);
            }
        }
    }

}
