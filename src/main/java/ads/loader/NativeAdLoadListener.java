package ads.loader;

import com.google.android.gms.ads.AdListener;

/**
 * Load events of the native ad loader: a failed load reports onFailed. A loaded ad is reported by
 * NativeAdListener.
 */
public class NativeAdLoadListener extends AdListener {
    public final NativeListener listener;

    public NativeAdLoadListener(NativeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        listener.onFailed();
    }
}
