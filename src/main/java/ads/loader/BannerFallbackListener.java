/*
 * Retries a failed banner through the ad types listed in AdConfig: onFailed asks AdLauncher to
 * show the type at index 1 with an inner listener, and that listener's failure tries index 2. A
 * disabled report at any step goes straight to the callback.
 */
package ads.loader;

import android.app.Activity;
import android.view.ViewGroup;

// Falls back to the second, then the third configured ad type when a banner fails
public final class BannerFallbackListener implements BannerListener {
    /**
     * Gets the result once every configured type has failed, or when ads are disabled.
     */
    public final BannerListener callback;
    public final ViewGroup frameLayout;
    public final Activity activity;
    public final int type;
    public final boolean adsDisabled;

    /**
     * frameLayout, activity, type and adsDisabled are passed unchanged to every retry.
     */
    public BannerFallbackListener(BannerListener callback, ViewGroup frameLayout, Activity activity, int type, boolean adsDisabled) {
        this.callback = callback;
        this.frameLayout = frameLayout;
        this.activity = activity;
        this.type = type;
        this.adsDisabled = adsDisabled;
    }

    @Override
    public void onFailed() {
        // The list is read again at each step; with one type or none, the callback hears onFailed
        // at once.
        if (AdConfig.getInstance().adTypes.size() > 1) {
            AdLauncher.showBanner(activity, frameLayout, type, adsDisabled, AdConfig.getInstance().adTypes.get(1), new BannerListener() {
                @Override
                public void onFailed() {
                    if (AdConfig.getInstance().adTypes.size() > 2) {
                        // The third attempt gets the outer callback itself, so nothing falls back
                        // after it.
                        AdLauncher.showBanner(activity, frameLayout, type, adsDisabled, AdConfig.getInstance().adTypes.get(2), callback);
                    } else {
                        // With a null callback, the final failure is dropped.
                        if (callback != null)
                            callback.onFailed();
                    }
                }

                @Override
                public void onDisabled() {
                    if (callback != null)
                        callback.onDisabled();
                }
            });
        } else {
            if (callback != null)
                callback.onFailed();
        }
    }

    @Override
    public void onDisabled() {
        if (callback != null)
            callback.onDisabled();
    }
}
