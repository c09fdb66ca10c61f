// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

/**
 * Holds the shared c10 client.
 */
public class m10 {
    public static final c10 client = new c10();

    public static c10 c() {
        return client;
    }
}
