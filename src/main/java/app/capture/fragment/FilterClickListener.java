package app.capture.fragment;

import android.view.View;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

/**
 * The filter button (editMode 2) opens the photo in the editor, the same way as the edit button.
 */
public class FilterClickListener implements View.OnClickListener {
    public final PhotoViewFragment fragment;

    public FilterClickListener(PhotoViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.rootView.findViewById(R.id.imv_cam_shutter_editor).performClick();
    }
}
