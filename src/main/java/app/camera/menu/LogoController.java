/*
 * Manages the watermark logo picker and stamps the chosen logo onto captured bitmaps. Picking an
 * entry stores its FrameTable.logos index in SharedPreferences. The static drawLogo later reads
 * that index at capture time and uses computeLogoBounds to place the logo in the bottom-right
 * corner.
 */
package app.camera.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;

import app.camera.edit.LogoChangeHandler;
import app.camera.overlay.FrameTable;

public class LogoController extends SubMenuController implements ImageMenuListener{

	public SubMenuContainer logoMenu;
	public LogoListener logoListener;
	/**
	 * Optional hook run after each selection has been saved.
	 */
	public Runnable callback;
	
	public LogoController(Activity activity, View view) {
		super(activity, view);
		
		if (logoMenu == null) {
			logoMenu = (SubMenuContainer) view.findViewById(R.id.logo_container);
			logoMenu.setImageMenuLayout(R.layout.image_menu_logo);
			logoMenu.setOnSubMenuChangedListener(this);
			logoMenu.setSelectionStyleAlpha(true);
			logoMenu.setItems(FrameTable.logos);
			bindVisibilityClicks(this.view.findViewById(R.id.photo_logo), getContentView().findViewById(R.id.btn_submenu_close));
		}
	}
	
	@Override
	public void onItemSelected(ImageMenuView view,MenuItem item, boolean isLatest) {
		if (item == null) {
			return;
		}
		ImageView imageView =(ImageView)this.view.findViewById(R.id.photo_logo);
		// Only id 0 shows its icon in the preview view; every other id clears it.
		if (item.id == 0) {
			imageView.setImageResource(item.iconResId);
		} else {
			imageView.setImageDrawable(null);
		}
		
		int index = indexOfItemById(FrameTable.logos, item.id);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putInt("pref_photo_logo_index", index);
		editor.apply();
		if (callback != null) callback.run();

        if (logoListener instanceof LogoChangeHandler) {
        	// Only a LogoChangeHandler is refreshed here; any other listener is skipped.
        	LogoChangeHandler handler = (LogoChangeHandler) logoListener;
        	handler.owner.refreshLogo();
        	handler.owner.setChanged(true);
        	handler.owner.saveButton.setEnabled(true);
		}
	}
	
	/**
	 * Returns null when the logo setting is off; otherwise returns the logo rectangle, drawing
	 * into the bitmap only when the stored logo's id is not 0.
	 */
	public static Rect drawLogo(Context context, Bitmap capture) {
		if (!AppSettings.getBoolean(context, "app_pref_settings_logo_key")) {
			return null;
		}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the index saved by onItemSelected, defaulting to the first logo.
		int index = sharedPref.getInt("pref_photo_logo_index", 0);

		Drawable logo = context.getResources().getDrawable(FrameTable.logos[index].iconResId);

		int captureWidth = capture.getWidth();
		int captureHeight = capture.getHeight();
		int logoWidth = logo.getIntrinsicWidth();
		int logoHeight = logo.getIntrinsicHeight();

		Rect bounds = computeLogoBounds(new Rect(0, 0, captureWidth,	captureHeight), logoWidth, logoHeight);
		if (FrameTable.logos[index].id == 0) {
			return bounds;
		}

		// apply image.
		
		logo.setBounds(bounds);

		Canvas canvas = new Canvas(capture);
		logo.draw(canvas);
		
		return bounds;
	}
	
	/**
	 * Scales the logo by the shorter side over 950 and anchors it bottom-right, then moves it up
	 * and left by 2% of the width on both axes, e.g. a 950x1900 canvas and a 200x100 logo give
	 * scale 1.0, inset 19 and bounds (731,1781,931,1881).
	 */
	public static Rect computeLogoBounds(Rect canvas, int logoWidth, int logoHeight) {
		float scale = (float)Math.min(canvas.width(), canvas.height()) / 950;
		float inset = canvas.width() * 0.02f;
		
		int x = canvas.right - (int)(logoWidth * scale);
		int y = canvas.bottom - (int)(logoHeight * scale);
		Rect bounds = new Rect(x, y, canvas.right, canvas.bottom);
		bounds.offset(-(int)inset, -(int)inset);
		
		return bounds;
	}
	
	@Override
	public void onMenuAttached(ImageMenuView menu) {
	}

	@Override
	public View getContentView() {
		return this.view.findViewById(R.id.submenu_logo);
	}

}
