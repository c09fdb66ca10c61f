// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.e.a;

/**
 * Mediation adapter creator; the stand-in has no adapters.
 */
public class me0 {
}
