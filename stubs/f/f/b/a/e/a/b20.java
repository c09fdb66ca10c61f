// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

import android.os.RemoteException;

/**
 * Interstitial service; W2 = isLoaded.
 */
public class b20 {
    public boolean W2() throws RemoteException {
        return false;
    }
}
