package app.photo.editor.ui.model;

/**
 * One image of the device gallery, by its MediaStore id.
 */
public class Photo {
    public long id;
    /** How often the photo has been picked; the gallery grid shows it when above 0. */
    public int selectCount;

    public Photo(long id) {
        this.id = id;
    }
}
