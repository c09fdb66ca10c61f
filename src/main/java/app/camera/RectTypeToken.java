package app.camera;

import android.graphics.Rect;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type of the stored time stamp draw rectangle.
 */
public class RectTypeToken extends TypeToken<Rect> {
}
