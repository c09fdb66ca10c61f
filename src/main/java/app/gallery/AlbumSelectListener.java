package app.gallery;

import app.photo.editor.ui.adapter.AlbumAdapter;

/**
 * Holds the gallery fragment and selects the album tapped in its album list.
 */
public class AlbumSelectListener implements AlbumAdapter.AlbumListener {

    public final GalleryFragment fragment;
    public AlbumSelectListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAlbumSelected(int position) {
        fragment.selectAlbum(position);
    }
}
