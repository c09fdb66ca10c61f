package ads.loader;

import f.f.b.a.a.l.j;

/**
 * SDK-side callback for a loaded unified native ad: passes the ad on to the NativeListener.
 * Failures arrive through NativeAdLoadListener instead.
 */
public class NativeAdListener implements j.OnUnifiedNativeAdLoadedListener {
    public final NativeListener listener;

    public NativeAdListener(NativeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUnifiedNativeAdLoaded(j ad) {
        listener.onLoaded(ad);
    }
}
