/*
 * First link of the interstitial fallback that showInterstitialFromConfig starts with adTypes
 * index 0; a failure retries index 1 through InterstitialChainNext, while a finish or a too-short
 * list calls completion.
 */
package ads.loader;

import android.content.Context;

// Falls back to the second configured ad type when the first one fails
public final class InterstitialChain implements InterstitialListener {
    public final CompletionListener completion;
    public final Context context;
    public final boolean adsDisabled;
    /**
     * InterstitialChainNext passes this as the listener for the attempt with the third type.
     */
    public final InterstitialListener listener;

    @Override
    public void onFailed() {
        // Expects adTypes to be non-null, since showInterstitialFromConfig builds this chain only
        // when hasAdTypes holds.
        if (AdConfig.getInstance().adTypes.size() > 1) {
            AdLauncher.showInterstitial(context, adsDisabled, AdConfig.getInstance().adTypes.get(1), new InterstitialChainNext(this));
        } else {
            if (completion != null)
                completion.onComplete();
        }
    }

    public InterstitialChain(CompletionListener completion, Context context, boolean adsDisabled, InterstitialListener listener) {
        this.completion = completion;
        this.context = context;
        this.adsDisabled = adsDisabled;
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        if (completion != null)
            completion.onComplete();
    }
}
