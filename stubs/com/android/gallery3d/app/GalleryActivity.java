// Stands in for the gallery app's activity (com.android.gallery3d.app.GalleryActivity), which
// belongs to another app. The camera only names it in intents (PhotoModule.pickImage/viewImage).
package com.android.gallery3d.app;

import android.app.Activity;

/**
 * Empty stand-in for the gallery app's main activity.
 */
public class GalleryActivity extends Activity {
}
