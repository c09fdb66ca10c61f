// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

import f.f.b.a.a.l.j;

/**
 * Wraps the app's unified-native-ad-loaded callback.
 */
public class g90 {
    public g90(j.OnUnifiedNativeAdLoadedListener listener) {
    }
}
