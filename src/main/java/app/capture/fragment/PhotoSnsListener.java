package app.capture.fragment;

import app.camera.menu.SnsListener;

/**
 * Hands the photo view to its share menu, which reads the photo and the share URI from it.
 */
public class PhotoSnsListener implements SnsListener {
    public final PhotoViewFragment fragment;

    public PhotoSnsListener(PhotoViewFragment fragment) {
        this.fragment = fragment;
    }
}
