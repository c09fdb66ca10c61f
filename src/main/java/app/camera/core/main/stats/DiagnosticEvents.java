package app.camera.core.main.stats;

/**
 * Counts capture events locally. Nothing is sent anywhere.
 */
public class DiagnosticEvents {

    /**
     * Number of events recorded since the process started.
     */
    public static int count;

    public static synchronized void record() {
        count++;
    }
}
