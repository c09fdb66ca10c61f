package app.capture.fragment;

/**
 * The fragment argument is accepted but no reference is kept, and nothing is added to the base
 * class.
 */
public class NativeAdVideoCallback extends f.f.b.a.a.i.a {
    public NativeAdVideoCallback(NativeAdFragment fragment)
    {
    }
}
