// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

import android.os.RemoteException;

/**
 * SDK settings singleton; a is the settings manager, created once under lock d.
 */
public class k30 {
    public static final Object d = new Object();
    public static k30 instance;
    public Manager a;

    public static k30 b() {
        synchronized (d) {
            if (instance == null) {
                instance = new k30();
            }
            return instance;
        }
    }

    public static class Manager {
        /** initialize: nothing to set up in the stand-in. */
        public void Q2() throws RemoteException {
        }
    }
}
