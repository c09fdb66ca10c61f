// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package com.google.android.gms.ads;

/**
 * Ad event callbacks; every method is a no-op that subclasses override.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
