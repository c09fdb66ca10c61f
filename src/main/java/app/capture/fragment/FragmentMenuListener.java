/*
 * PhotoViewFragment installs this as its logo controller's listener, keeping a reference to
 * itself.
 */
package app.capture.fragment;

import app.camera.menu.LogoListener;

public class FragmentMenuListener implements LogoListener {
    public final PhotoViewFragment fragment;

    public FragmentMenuListener(PhotoViewFragment photoViewFragment) {
        this.fragment = photoViewFragment;
    }
}
