// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a;

/**
 * VideoController of a native ad.
 */
public class i {
    public a callbacks;

    /** setVideoLifecycleCallbacks */
    public void a(a callbacks) {
        this.callbacks = callbacks;
    }

    /** VideoLifecycleCallbacks: no-op events. */
    public static class a {
    }
}
