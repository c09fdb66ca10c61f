package app.photo.editor.ui.controller;

import androidx.fragment.app.FragmentActivity;

import app.gallery.GalleryFragment;

/**
 * The gallery fragment's callback: ties it to the activity that hosts it, so that the back button
 * can remove the fragment from that activity.
 */
public class GalleryController implements GalleryFragment.GalleryCallback {
    public final FragmentActivity host;
    public final GalleryFragment fragment;

    public GalleryController(FragmentActivity host, GalleryFragment fragment) {
        this.host = host;
        this.fragment = fragment;
    }
}
