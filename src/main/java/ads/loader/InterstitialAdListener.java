package ads.loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Interstitial events after a show: closing the ad reports onFinished and requests the next ad.
 * Load failures are not reported, because AdLauncher.showInterstitial already reports onFailed
 * itself when no ad is ready and then starts the reload that fails here.
 */
public class InterstitialAdListener extends AdListener {
    public final InterstitialListener listener;

    public InterstitialAdListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClosed() {
        listener.onFinished();
        AdLauncher.interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
