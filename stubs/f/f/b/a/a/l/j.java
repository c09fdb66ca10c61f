// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a.l;

import android.graphics.drawable.Drawable;

import f.f.b.a.a.i;

/**
 * UnifiedNativeAd. The stand-in never creates one.
 */
public abstract class j {
    /** advertiser */
    public abstract String a();

    /** body */
    public abstract String b();

    /** call to action */
    public abstract String c();

    /** headline */
    public abstract String d();

    /** icon, or null */
    public abstract Image e();

    /** price */
    public abstract String g();

    /** star rating */
    public abstract Double h();

    /** store */
    public abstract String i();

    /** video controller */
    public abstract i j();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(j ad);
    }

    public abstract static class Image {
        public abstract Drawable a();
    }
}
