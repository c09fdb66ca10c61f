// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

import android.os.RemoteException;

/**
 * AdLoader.Builder: p3 = forUnifiedNativeAd, E0 = withAdListener, g1 = build.
 */
public class w10 {
    public s00 adListener;

    public void p3(g90 nativeListener) throws RemoteException {
    }

    public void E0(s00 adListener) throws RemoteException {
        this.adListener = adListener;
    }

    public w10 g1() throws RemoteException {
        return this;
    }
}
