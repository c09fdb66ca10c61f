package app.capture.fragment;

import com.sellatia.camera.main.ui.toggle.MultiToggleButton;

/**
 * Redraws the photo when the frame toggle changes; applyPhotoFrame reads the new index.
 */
public class PhotoFrameChangeListener implements MultiToggleButton.SelectedChangeListener {
    public final PhotoViewFragment fragment;

    public PhotoFrameChangeListener(PhotoViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectedChange(int currentIndex) {
        fragment.renderFrame();
    }
}
