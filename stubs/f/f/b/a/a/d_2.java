// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a;

/**
 * AdSize; the three banner sizes the app picks by type (1 = d, 2 = h, 3 = j).
 */
public class d_2 {
    public static final d_2 d = new d_2();
    public static final d_2 h = new d_2();
    public static final d_2 j = new d_2();
}
