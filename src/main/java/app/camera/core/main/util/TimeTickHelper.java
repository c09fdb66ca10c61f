package app.camera.core.main.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Minute tick receiver shared by the time stamp views. It is registered while at least one
 * listener is present, so callers may unregister it only when listeners is not empty.
 */
public class TimeTickHelper extends BroadcastReceiver {

    /**
     * Told once a minute, on the main thread.
     */
    public interface Listener {
        void onTimeTick();
    }

    public Context context;
    public ArrayList<Listener> listeners = new ArrayList<Listener>();

    public TimeTickHelper(Context context) {
        this.context = context;
    }

    /**
     * The first listener registers the receiver. Adding a listener twice has no effect.
     */
    public void addListener(Listener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        listeners.add(listener);
    }

    /**
     * Removing the last listener unregisters the receiver.
     */
    public void removeListener(Listener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A copy, so a listener may remove itself while being told.
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.onTimeTick();
        }
    }
}
