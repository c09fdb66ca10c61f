/*
 * Plain menu entry holding an id and icon and label resource ids, where a label id of -1 means no
 * label.
 */
package app.camera.menu;

import android.content.Context;
import android.graphics.Bitmap;

public class MenuItem {
	public int id;
	public int iconResId;
	public int labelResId;

	public MenuItem(int id, int iconResId) {
		this.id = id;
		this.iconResId = iconResId;
		this.labelResId = -1;
	}

	public MenuItem() {
	}
	
	public MenuItem(int id, int iconResId, int labelResId) {
		this.id = id;
		this.iconResId = iconResId;
		this.labelResId = labelResId;
	}
	
	/**
	 * Returns null here, so the item has no thumbnail.
	 */
	public Bitmap getThumbnail(Context context){
		return null;
	}
	
	public String getLabel(Context context){
		// A label id of -1 gives an empty string instead of a resource lookup.
		boolean hasLabel = labelResId != -1;
		return hasLabel ? context.getResources().getString(labelResId) : "";
	}
	
	
}
