package app.capture.fragment;

import app.camera.menu.SpareListener;

/**
 * Hands the photo view to its share menu, which reads the photo and the share URI from it.
 */
public class PhotoSpareListener implements SpareListener {
    public final PhotoViewFragment fragment;

    public PhotoSpareListener(PhotoViewFragment fragment) {
        this.fragment = fragment;
    }
}
