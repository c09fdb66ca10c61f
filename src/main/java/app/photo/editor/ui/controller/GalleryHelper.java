/*
 * Starts a transaction on the host's support fragment manager; the caller adds operations and
 * commits it.
 */
package app.photo.editor.ui.controller;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions for the gallery screen.
 */
public class GalleryHelper {

    public static FragmentTransaction beginTransaction(FragmentActivity host) {
        return host.getSupportFragmentManager().beginTransaction();
    }
}
