// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

import android.content.Context;

/**
 * Task creating a native-ad loader builder for one ad unit.
 */
public class g10 extends c10.Task<w10> {
    public g10(c10 client, Context context, String adUnitId, me0 adapterCreator) {
    }

    @Override
    public w10 create() {
        return new w10();
    }
}
