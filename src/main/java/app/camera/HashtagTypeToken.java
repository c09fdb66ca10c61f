package app.camera;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type of a stored id list, such as the new hashtag and new mask ids.
 */
public class HashtagTypeToken extends TypeToken<ArrayList<Integer>> {
}
