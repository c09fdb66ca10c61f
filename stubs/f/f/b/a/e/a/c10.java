// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

import android.content.Context;

/**
 * Client factory: runs a creation task and returns its (never null) result.
 */
public class c10 {

    public static <T> T a(Context context, boolean remote, Task<T> task) {
        return task.create();
    }

    public abstract static class Task<T> {
        public abstract T create();
    }
}
