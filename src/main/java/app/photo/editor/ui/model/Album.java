package app.photo.editor.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An image album (a MediaStore bucket, or all photos). photoIds runs parallel to photos.
 */
public class Album {
    public String name;
    public List<Photo> photos = new ArrayList<>();
    public List<Long> photoIds = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public void add(long id) {
        photos.add(new Photo(id));
        photoIds.add(id);
    }
}
