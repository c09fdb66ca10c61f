package app.base.common.media;

import app.photo.lib.image.io.CursorUtils;

/**
 * Media-store bucket of the camera's save folder.
 */
public class CameraBucket {

    /**
     * The media store derives a bucket id from the lower-cased folder path, so this matches the
     * bucket_id of every photo saved in CursorUtils.DEFAULT_PATH.
     */
    public static final int BUCKET_ID = CursorUtils.DEFAULT_PATH.toLowerCase().hashCode();
}
