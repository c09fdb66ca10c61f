/*
 * Interstitial outcome: onFinished ends the flow, onFailed lets chains try another type.
 */
package ads.loader;

public interface InterstitialListener {
    void onFinished();

    void onFailed();
}
