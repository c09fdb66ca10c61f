// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

/**
 * Interstitial manager; e is its service.
 */
public class j30 {
    public b20 e = new b20();
}
