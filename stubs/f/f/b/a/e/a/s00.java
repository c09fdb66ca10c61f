// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

import f.f.b.a.a.AdListener;

/**
 * Wraps the app's AdListener for a native-ad loader.
 */
public class s00 {
    public final AdListener listener;

    public s00(AdListener listener) {
        this.listener = listener;
    }
}
