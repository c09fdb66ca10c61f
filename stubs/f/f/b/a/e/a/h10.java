// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

import android.content.Context;

/**
 * Task creating the settings manager that initializes the SDK.
 */
public class h10 extends c10.Task<k30.Manager> {
    public h10(c10 client, Context context) {
    }

    @Override
    public k30.Manager create() {
        return new k30.Manager();
    }
}
