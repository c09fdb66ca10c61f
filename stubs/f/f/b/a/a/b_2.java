// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a;

import android.content.Context;

import f.f.b.a.e.a.w10;

/**
 * AdLoader for native ads, built from a w10 builder.
 */
public class b_2 {
    public final w10 loader;

    public b_2(Context context, w10 loader) {
        this.loader = loader;
    }

    /** loadAd: fails, reported to the builder's ad listener. */
    public void a(c_2 request) {
        NoFill.report(loader.adListener.listener);
    }
}
