package app.camera.core.main.stats;

import android.content.Context;

/**
 * Local usage counters: launches and failed saves. Nothing is sent anywhere.
 */
public class Diagnostics {

    /**
     * The singleton, created on first use by its callers.
     */
    public static Diagnostics instance;

    public static int launchCount;
    public static int failureCount;

    private Diagnostics() {
    }

    /**
     * The counters are kept in memory, so the context is not needed.
     */
    public static Diagnostics create(Context context) {
        return new Diagnostics();
    }

    public static synchronized void recordLaunch() {
        launchCount++;
    }

    public static synchronized void recordFailure() {
        failureCount++;
    }
}
