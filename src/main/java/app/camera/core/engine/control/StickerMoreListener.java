package app.camera.core.engine.control;

import android.view.View;

import com.sellatia.camera.camera.main.PhotoUI;

/**
 * The sticker "more" button: picks a photo from the albums to open in the sticker editor.
 */
public class StickerMoreListener implements View.OnClickListener {
    public final PhotoUI ui;

    public StickerMoreListener(PhotoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.mActivity.openAlbumSticker();
    }
}
