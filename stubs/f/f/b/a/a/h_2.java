// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a;

import android.content.Context;

import f.f.b.a.e.a.j30;

/**
 * InterstitialAd: never loaded, so never shown.
 */
public class h_2 {
    public final j30 a = new j30();
    public AdListener adListener;

    public h_2(Context context) {
    }

    /** setAdUnitId */
    public void c(String adUnitId) {
    }

    /** loadAd: fails, reported to the ad listener. */
    public void a(c_2 request) {
        NoFill.report(adListener);
    }

    /** setAdListener */
    public void b(AdListener adListener) {
        this.adListener = adListener;
    }

    /** show: nothing is ever loaded, so nothing shows. */
    public void e() {
    }
}
