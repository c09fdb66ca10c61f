// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * AdView: a banner view that stays empty.
 */
public class e_2 extends FrameLayout {
    public AdListener adListener;

    public e_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d_2 adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** loadAd: fails, reported to the ad listener. */
    public void a(c_2 request) {
        NoFill.report(adListener);
    }
}
