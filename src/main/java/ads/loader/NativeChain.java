/*
 * Wraps a caller's NativeListener so that a failed first attempt retries loadNativeAd with adTypes
 * index 1, then index 2, before reporting failure. Successes at any step pass straight to
 * callback.
 */
package ads.loader;

import android.content.Context;

// Tries the next configured ad types in order when a native ad fails to load
public final class NativeChain implements NativeListener {
    public final NativeListener callback;
    public final Context context;

    @Override
    public void onFailed() {
        // Expects adTypes to be non-null; a list with one entry reports failure at once.
        if (AdConfig.getInstance().adTypes.size() > 1) {
            // This anonymous listener handles the second attempt. The third attempt reports to
            // callback directly, so its failure ends the chain.
            AdLauncher.loadNativeAd(context, AdConfig.getInstance().adTypes.get(1), new NativeListener() {
                @Override
                public void onFailed() {
                    if (AdConfig.getInstance().adTypes.size() > 2) {
                        AdLauncher.loadNativeAd(context, AdConfig.getInstance().adTypes.get(2), callback);
                    } else {
                        if (callback != null)
                            callback.onFailed();
                    }
                }

                @Override
                public void onLoaded(Object obj) {
                    if (callback != null)
                        callback.onLoaded(obj);
                }
            });
        } else {
            if (callback != null)
                callback.onFailed();
        }
    }

    public NativeChain(NativeListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onLoaded(Object obj) {
        if (callback != null)
            callback.onLoaded(obj);
    }
}
