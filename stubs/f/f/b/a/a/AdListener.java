// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a;

/**
 * Ad event callbacks (AdListener); every method is a no-op that subclasses override.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
