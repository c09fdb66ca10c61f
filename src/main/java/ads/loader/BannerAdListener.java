package ads.loader;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

/**
 * Banner load events: a loaded banner shows its frame; a failed one hides the frame so the empty
 * slot takes no space, and reports onFailed once (a banner may fail again on refresh).
 */
public class BannerAdListener extends AdListener {
    public final ViewGroup frameLayout;
    public final BannerListener listener;
    public boolean reported;

    public BannerAdListener(ViewGroup frameLayout, BannerListener listener) {
        this.frameLayout = frameLayout;
        this.listener = listener;
    }

    @Override
    public void onAdLoaded() {
        frameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        frameLayout.setVisibility(View.GONE);
        if (reported) return;
        reported = true;
        listener.onFailed();
    }
}
