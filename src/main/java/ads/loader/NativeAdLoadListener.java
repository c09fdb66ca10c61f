package ads.loader;

import f.f.b.a.a.AdListener;

/**
 * Load events of the native ad loader: a failed load reports onFailed once. A loaded ad is
 * reported by NativeAdListener.
 */
public class NativeAdLoadListener extends AdListener {
    public final NativeListener listener;
    public boolean reported;

    public NativeAdLoadListener(NativeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (reported) return;
        reported = true;
        if (listener != null)
            listener.onFailed();
    }
}
