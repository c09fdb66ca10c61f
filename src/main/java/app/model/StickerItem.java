package app.model;

/**
 * One sticker of the sticker gallery. Where its image comes from is told by which field is set:
 * a file {@code path}, an {@code assetPath}, a drawable {@code resId}, or, for type 3, a sprite
 * sheet in {@code resId} whose top-left cell of {@code cols} by {@code rows} is the sticker.
 */
public class StickerItem {
    public float leftEyeX;
    public float rightEyeX;
    public float eyeY;
    public int cols;
    public int rows;
    public int depth;
    public int id;
    /** Drawable of the sticker; -1 when there is none. */
    public int resId = -1;
    public int iconResId = -1;
    public int sampleMode = -1;
    /** 3 marks a sprite (selfie mask) item. */
    public int type;
    /** Path under the app's assets, e.g. "resource/hearts/a.png". */
    public String assetPath;
    /** Absolute path of an image file. */
    public String path;

    public StickerItem(int resId) {
        this.resId = resId;
        this.iconResId = resId;
    }

    public StickerItem(int resId, String assetPath) {
        this(resId);
        this.assetPath = assetPath;
    }

    /** Only the path is kept; the name, gallery name and url are not used. */
    public StickerItem(String path, String name, String galleryName, String url) {
        this.path = path;
    }
}
