// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a;

/**
 * VideoController of a native ad.
 */
public class i {
    /** setVideoLifecycleCallbacks */
    public void a(a callbacks) {
    }

    /** VideoLifecycleCallbacks: no-op events. */
    public static class a {
    }
}
