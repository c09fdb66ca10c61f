package ads.loader;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * SDK-side callback for a loaded unified native ad: passes the ad on to the NativeListener.
 * Failures arrive through NativeAdLoadListener instead.
 */
public class NativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final NativeListener listener;

    public NativeAdListener(NativeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        listener.onLoaded(ad);
    }
}
