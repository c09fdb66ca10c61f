// Stand-in for the mobile ads SDK: no ad ever fills, every load reports onAdFailedToLoad.
package f.f.b.a.a;

/**
 * AdRequest; built with c_2.a (AdRequest.Builder).
 */
public class c_2 {

    /** AdRequest.Builder; a() builds. */
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
