/*
 * Toggles the gallery's album list: a visible list slides away through hideAlbumList(), and a
 * hidden one is shown again through showAlbumList().
 */
package app.gallery;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {

    public final GalleryFragment fragment;
    public ToggleClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.albumRecycler.getVisibility() == View.VISIBLE) {
            fragment.hideAlbumList();
        } else {
            fragment.showAlbumList();
        }
    }
}
