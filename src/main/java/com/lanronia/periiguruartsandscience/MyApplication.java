package com.lanronia.periiguruartsandscience;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Application class (android:name in the manifest). It keeps the single instance for
 * ConnectivityReceiver.isConnected() and registers the connectivity receiver at run time, because
 * a manifest receiver for this broadcast is not delivered to apps targeting API 24 or later.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so isConnected() can use getInstance() from here on.
        mInstance = this;

        // The receiver is registered on the application and never unregistered, so it lives as
        // long as the process.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Only reads the instance, which onCreate writes exactly once.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Only one listener is kept; the screen that called this last receives the changes.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
