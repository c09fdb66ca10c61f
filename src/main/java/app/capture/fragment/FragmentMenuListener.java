package app.capture.fragment;

import app.camera.menu.PlaceholderListener;

/**
 * Hands the owning fragment to the logo menu; adds no behaviour.
 */
public class FragmentMenuListener implements PlaceholderListener {
    public final PhotoViewFragment fragment;

    public FragmentMenuListener(PhotoViewFragment photoViewFragment) {
        this.fragment = photoViewFragment;
    }
}
