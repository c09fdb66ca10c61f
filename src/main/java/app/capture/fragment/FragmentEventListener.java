/*
 * Callbacks a host activity implements so fragments can report finishing and ask for gallery
 * saves.
 */
package app.capture.fragment;

import android.net.Uri;

import androidx.fragment.app.Fragment;

public interface FragmentEventListener {

    void onFragmentFinished(Fragment fragment);

    boolean saveToGallery(Uri fileUri, Uri cameraUri, int orientation);
}
