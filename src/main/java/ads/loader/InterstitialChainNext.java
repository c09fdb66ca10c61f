/*
 * Second fallback link; it reads context, adsDisabled, completion and listener from the wrapped
 * InterstitialChain.
 */
package ads.loader;

// Falls back to the third configured ad type when the second one fails
public class InterstitialChainNext implements InterstitialListener {
    public final InterstitialChain chain;

    public InterstitialChainNext(InterstitialChain chain) {
        this.chain = chain;
    }

    @Override
    public void onFailed() {
        if (AdConfig.getInstance().adTypes.size() > 2) {
            // The third attempt gets the chain's plain listener, so any result there ends in
            // completion with no further fallback.
            AdLauncher.showInterstitial(chain.context, chain.adsDisabled, AdConfig.getInstance().adTypes.get(2), chain.listener);
        } else {
            if (chain.completion != null)
                chain.completion.onComplete();
        }
    }

    @Override
    public void onFinished() {
        if (chain.completion != null)
            chain.completion.onComplete();
    }
}
