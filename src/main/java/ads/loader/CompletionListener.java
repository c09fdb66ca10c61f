/*
 * Called when the config-driven interstitial attempts end, whatever the outcome.
 */
package ads.loader;

public interface CompletionListener {
    void onComplete();
}
