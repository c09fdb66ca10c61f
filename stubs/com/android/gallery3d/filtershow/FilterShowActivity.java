// Stands in for the gallery app's photo editor (com.android.gallery3d.filtershow.FilterShowActivity),
// which belongs to another app. The camera only names it in an intent (PhotoModule, SELECT_PICTURE
// result).
package com.android.gallery3d.filtershow;

import android.app.Activity;

/**
 * Empty stand-in for the gallery app's photo editor.
 */
public class FilterShowActivity extends Activity {
}
