package app.gallery;

import app.photo.editor.ui.adapter.AlbumAdapter;

/**
 * Holds the gallery fragment and adds no methods of its own.
 */
public class AlbumSelectListener implements AlbumAdapter.AlbumListener {

    public final GalleryFragment fragment;
    public AlbumSelectListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }
}
