/*
 * Registers itself for connectivity broadcasts between start and stop, and on each broadcast asks
 * ConnectivityManager for the active network and hands the listener a Track of that network's
 * type. start must come before stop, since unregistering a receiver that is not registered throws.
 */
package o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the device's connection and reports the track it suits on each change.
 */
public class ConnectionMonitor extends BroadcastReceiver {

    public interface Listener {
        void onTrackChanged(Track track);
    }

    private final Context context;
    private final Listener listener;

    public ConnectionMonitor(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A connected network gives its type, for example TYPE_WIFI; no active network, or one not
        // connected, gives -1.
        listener.onTrackChanged(new Track(info != null && info.isConnected() ? info.getType() : -1));
    }
}
