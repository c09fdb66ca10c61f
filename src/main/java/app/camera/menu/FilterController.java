/*
 * Drives the camera filter strip: it fills a SubMenuContainer from FilterTable, restores
 * favourites and "new" marks from storage, and pushes the chosen filter id and intensity into the
 * shared FilterSettings and its renderer. Selection arrives through onItemSelected, which persists
 * the choice and reloads the filter only when the id changes or a reload is pending.
 * onPreferencesChanged runs the other way, reading the stored choice back and reselecting it in
 * the menu. Two seek bars share one listener that tells them apart by view id: one sets per-filter
 * intensity, the other skin smoothing.
 */
package app.camera.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.camera.main.CameraSettings;
import com.sellatia.camera.camera.main.ComboPreferences;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;

import app.camera.filter.BeautyFilter;
import app.camera.filter.BeautyLayer;
import app.camera.core.main.preview.FilterSettings;
import app.camera.overlay.FilterTable;
import app.camera.overlay.FilterTable.FilterItem;
import app.data.FavoritesStore;
import app.util.AppUtils;

import java.util.ArrayList;

public class FilterController extends SubMenuController 
implements ImageMenuListener, MaskActionListener {
	/**
	 * Looked up once in the constructor; initMenu and the favourite listener both depend on it
	 * being set.
	 */
	public SubMenuContainer subMenu;
	/**
	 * Stays null until onPreferencesChanged; while it is null, selections are not written to
	 * SharedPreferences.
	 */
	public ComboPreferences preferences;

	public SeekBar seekBar;
	public TextView valueText;
	public SeekBar skinSmoothingSeekBar;
	public View seekBarLayout;
	public TextView  skinSmoothingValueText;

	public static final int NO_ITEM_INDEX = 0;

	public FilterChangeListener filterListener;

	/**
	 * Menu layout as shown, with null entries where FilterTable places gaps; built by initMenu.
	 */
	public FilterItem[] items = null;
	/**
	 * Ids still marked "new"; null once no marks remain.
	 */
	public ArrayList<Integer> newItemIds;

	public AlphaAnimation fadeInAnimation;
	public AlphaAnimation fadeOutAnimation;
	public AlphaAnimation holdAnimation, fadeAnimation;

	public FilterSettings filterSettings;

	public FilterController(Activity activity, View view, FilterSettings settings) {
		super(activity, view);
		
		filterSettings = settings;
		
		valueText = (TextView) activity.findViewById(R.id.filter_value_text);
		
		seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar_filter);
		AppUtils.tintSeekBar(this.activity, seekBar);
		seekBarLayout =  this.activity.findViewById(R.id.ll_cam_filter_seekbar);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		seekBar.setAlpha(1.0f);
		
		// Set up the container before the skin-smoothing bar, because initMenu needs subMenu.
		if (subMenu == null) {
			subMenu = (SubMenuContainer) this.activity.findViewById(R.id.filter_container);
			subMenu.setOnSubMenuChangedListener(this);
			subMenu.setImageMenuLayout(R.layout.image_menu_filter);
			initMenu();
		}
		
		skinSmoothingValueText = (TextView) this.activity.findViewById(R.id.skinsmoothing_value);
		skinSmoothingSeekBar = (SeekBar) this.activity.findViewById(R.id.seekbar_skinsmoothing);
		AppUtils.tintSeekBar(this.activity, skinSmoothingSeekBar);
		skinSmoothingSeekBar.setAlpha(1.0f);
		skinSmoothingSeekBar.setMax(100);
		skinSmoothingSeekBar.setProgress(0);
		skinSmoothingSeekBar.setOnSeekBarChangeListener(seekBarListener);

		View bottomView = this.activity.findViewById(R.id.rlt_cam_filter);
		View closeButton = getContentView().findViewById(R.id.btn_submenu_close);
		bindAnimatedVisibilityClicks(bottomView, closeButton);
	}

	@Override
	public void onMenuAttached(ImageMenuView menu) {
		View actionView = menu.actionView;
		if (actionView != null)
			actionView.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the strip from scratch and is called again whenever the stored favourites no longer
	 * match the menu.
	 */
	public final void initMenu() {
		final int[] gaps = FilterTable.menuGaps;
		final FilterItem[] menuItems = FilterTable.menuItems;
		final int length = gaps.length + menuItems.length;

		// Init items of filter layout, gaps are left as null entries.
		items = new FilterItem[length];
		int menuItemIndex = 0;
		int gapIndex = 0;
		// Merges gaps into the item list, e.g. gaps {2,5} with four items gives [m0, m1, null, m2,
		// m3, null]; gaps must be ascending and below length, or menuItems would be read past its
		// end.
		for (int i = 0; i < length; ++i) {
			if (gapIndex < gaps.length && i == gaps[gapIndex]) {
				items[i] = null;
				++gapIndex;
			} else {
				items[i] = menuItems[menuItemIndex];
				++menuItemIndex;
			}
		}

		subMenu.setItems(items);
		subMenu.setFavoriteChangeListener(favoriteChangeListener);

		// Restore favorite list
		final ArrayList<Integer> favoriteIds = FavoritesStore.loadFavorites(activity);
		if (favoriteIds != null) {
			for (Integer favoriteId : favoriteIds) {
				int value = favoriteId;
				// Marks only the first child, searching from the end, whose item has the stored
				// id; ids not found are skipped.
				for (int i = subMenu.container.getChildCount() - 1; i >= 0; i--) {
					ImageMenuView child = (ImageMenuView) subMenu.container.getChildAt(i);
					MenuItem childItem = child.getItem();
					if (childItem != null && childItem.id == value) {
						child.setFavorite(true);
						break;
					}
				}
			}
		}

		// Restore new item marks
		this.newItemIds = AppSettings.readNewFilterIds(activity);
		if (this.newItemIds != null && !this.newItemIds.isEmpty()) {
			// The stored list is kept only if at least one mark was applied; otherwise it is
			// cleared in storage and in memory.
			int added = subMenu.setNewItems(this.newItemIds);
			if (added > 0) {
				return;
			}
			AppSettings.writeNewFilterIds(activity, null);
		}
		this.newItemIds = null;
	}
	
	@Override
	public void onItemSelected(ImageMenuView view,MenuItem item, boolean isLatest) {
		if (item == null) {
			return;
		}
		// Reselecting the view that is already selected does nothing.
		if(view.isSelected() && isLatest){
			return;
		}
		
		int id = item.id;
		if(preferences!=null && isLatest){
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putString("app_pref_camera_filter_key", Integer.toString(id));
			editor.apply();
			
			boolean isFavoriteSelected = false;
			// The first favoriteCount children form the favourite section, so a hit there records
			// that the favourite copy, not the regular entry, was chosen.
			for(int i=0; i<subMenu.favoriteCount; ++i){
				if(subMenu.container.getChildAt(i).equals(view)){
					isFavoriteSelected = true;
					break;
				}
			}
			
			SharedPreferences.Editor favoriteEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			favoriteEditor.putBoolean("app_pref_camera_filter_favorite_selected_key", isFavoriteSelected);
			favoriteEditor.apply();
		}

		// Holds the renderer's monitor during the reload, so other code synchronising on the
		// renderer cannot run while the filter changes.
		if(filterSettings.filterId != id || filterSettings.reloadRequired) {
    		filterSettings.filterId = id;
            synchronized(filterSettings.renderer) {
            	filterSettings.reloadFilter();
            }
		}
	    // Id 0 has no intensity; any other id reads its saved value (default 0.5), e.g. max 100
	    // and 0.5 give progress 50 and "50 %".
	    if(id != 0) {
	    	float value = PreferenceManager.getDefaultSharedPreferences(activity)
	    			.getFloat("app_pref_filter_value_" + id, 0.5f);
	    	filterSettings.intensity = value;
	    	filterSettings.renderer.setIntensity(value);
	    	int progress = (int)(seekBar.getMax()*value);
	    	seekBar.setProgress(progress);
	    	valueText.setText(progress + " %");
	    }

	    if(isLatest){
	    	// The intensity bar is hidden for id 0 but keeps its space (INVISIBLE rather than
	    	// GONE).
	    	int visible = (id != 0) ? View.VISIBLE : View.INVISIBLE;
		    if(seekBarLayout.getVisibility() != visible){
		    	seekBarLayout.setVisibility(visible);
		    }
	    }
	    
	    if(isLatest){
    		// Opening a filter clears its "new" badge and saves the shortened id list.
    		boolean newItem = view.newItemView.getVisibility() == View.VISIBLE;
    		if(newItem){
                view.setNewItemVisible(false);
                if(newItemIds!=null){
                	newItemIds.remove(Integer.valueOf(id));
                	AppSettings.writeNewFilterIds(activity, newItemIds);
                }
            }
	    }
        
	    if (filterListener != null) {
			String text = item.getLabel(activity);
			filterListener.onFilterChanged(id, text, 0);
		}
	}
	
	public void selectFilter(int filterType) {
		// Ignored while a reload is pending, so an external request cannot override a reload that
		// has not run yet.
		if (filterSettings == null || filterSettings.reloadRequired) {
			return;
		}

		MenuItem filterItem = findItemById(items, filterType);
		if (filterItem != null) {
			int x = subMenu.selectItem(filterItem, false);
			scrollTo(subMenu, x);
		}
	}

	/**
	 * A mask action is a filter id to select (action 24 from masks 506 and 507).
	 */
	@Override
	public void onAction(int action) {
		selectFilter(action);
	}

	public void onPreferencesChanged(ComboPreferences pref) {
		preferences = pref;
		
		final SubMenuContainer menu = subMenu;

		// Refresh favorite items if they differ from the stored ones
		if (menu != null) {
			ArrayList<Integer> newFavorites = menu.getFavorites();
			ArrayList<Integer> storedFavorites = FavoritesStore.loadFavorites(activity);

			// Compares the two lists as multisets: each new id removes one matching stored id, and
			// they match only if sizes agree and nothing is left, e.g. [3,5] vs [5,3] match but
			// [3,3] vs [3,4] leave 4 and differ.
			boolean isTheSame = true;
			if (storedFavorites == null || newFavorites == null) {
				isTheSame = (storedFavorites == newFavorites);
			} else {
				if (storedFavorites.size() == newFavorites.size()) {
					// compare items
					for (Integer favoriteId : newFavorites) {
						Object found = null;
						for (Integer itemId : storedFavorites) {
							if (favoriteId.equals(itemId)) {
								found = itemId;
								break;
							}
						}
						if (found != null) {
							storedFavorites.remove(found);
						}
					}
					isTheSame = storedFavorites.isEmpty();
				} else {
					isTheSame = false;
				}
			}

			if (!isTheSame) {
				Log.d("FilterController", "refresh favorite items");
				initMenu();
			}
		}
		
		MenuItem selected = null;
		if(preferences==null){
			selected = menu.getSelectedItem();
		}
		// Without preferences the current menu selection is kept; -1 means none.
		int id = selected == null ? -1 : selected.id;
		if(preferences!=null){
			String filterId = PreferenceManager.getDefaultSharedPreferences(activity)
					.getString("app_pref_camera_filter_key", AppSettings.DEFAULT_FILTER_VALUE);
			// Throws NumberFormatException if the stored value is not a number.
			id = Integer.parseInt(filterId);
		}
		boolean isFavoriteSelected = false;
		Object selectedItem = findItemById(items, id);
		// An unknown id falls back to the id 0 entry.
		if (selectedItem == null) {
			selectedItem = findItemById(items, 0);
		}
		if(preferences!=null){
			isFavoriteSelected = PreferenceManager.getDefaultSharedPreferences(activity)
					.getBoolean("app_pref_camera_filter_favorite_selected_key", false);
		}
		
		int x = menu.selectItem((MenuItem) selectedItem,
				isFavoriteSelected);
		scrollTo(menu, x);
	}

	@Override
	public View getContentView() {
		return activity.findViewById(R.id.submenu_filter);
	}

	/**
	 * Keeps the favourite section at the front of the container in step with FavoritesStore, and
	 * scrolls by the width added or removed so the visible entries stay in place.
	 */
	public ImageMenuView.OnFavoriteChangeListener favoriteChangeListener = new ImageMenuView.OnFavoriteChangeListener() {

		@Override
		public boolean onFavoriteChanged(ImageMenuView menu, boolean favorite, boolean log) {
			if (menu == null) {
				return false;
			}

			MenuItem item = menu.getItem();
			if (item == null) {
				return true;
			}

			final SubMenuContainer submenu = subMenu;

			if (!favorite) { 
				// remove favorite sign
				if (log) {
					FavoritesStore.removeFavorite(activity, item.id);
				}
				ViewGroup container = submenu.container;
				FrameLayout layout = submenu.findMenuLayout(item, true);
				int width = layout != null ? layout.getWidth() : 0;

				boolean wasSelected = false;
				for (int i = 0; i < submenu.favoriteCount; i++) {
					ImageMenuView child = (ImageMenuView) container.getChildAt(i);
					MenuItem childItem = child.getItem();
					if (childItem != null && childItem.id == item.id) {
						wasSelected = child.isSelected();
						container.removeView(child);
						submenu.favoriteCount--;
						break;
					}
				}

				// clear the mark on the regular entry, and select it if the favorite one was selected
				for (int i = submenu.favoriteCount + 1; i < container.getChildCount(); i++) {
					ImageMenuView child = (ImageMenuView) container.getChildAt(i);
					MenuItem childItem = child.getItem();
					if (childItem != null && childItem.id == item.id) {
						child.setFavoriteVisibility(false);
						if (wasSelected) {
							submenu.selectItem(child, false);
						}
					}
				}

				// The header is removed together with the favourite section when it is the first
				// child.
				View first = container.getChildAt(0);
				ImageMenuView header = submenu.favoriteHeader;
				if (first == header) {
					container.removeView(header);
					submenu.favoriteCount = 0;
					width += submenu.favoriteHeader.getWidth();
				}
				submenu.scrollBy(-width, 0);
				return true;
			} else { // add favorite sign
				int index = -1;
				// A stored favourite's index comes from FavoritesStore; otherwise it is appended
				// at the end of the current favourites.
				if (log) {
					index = FavoritesStore.addFavorite(activity, item.id);
				} else {
					index = submenu.getFavoriteCount(); 
				}
				if (index > submenu.favoriteCount) {
					Log.e("SubMenuContainer", "addFavoriteItem(), index(" + index + ") is wrong");
				}
				FrameLayout layout = submenu.findMenuLayout(item, false);
				int width = layout != null ? layout.getWidth() : 0;
				// The first favourite brings the header with it, and its width counts toward the
				// scroll.
				if (submenu.favoriteCount == 0) {
					submenu.container.addView(submenu.favoriteHeader, 0,
							new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
					width += submenu.favoriteHeader.getWidth();
				}
				ImageMenuView favoriteView = submenu.createMenuView();
				favoriteView.setItem(item);
				favoriteView.setFavorite(true);
				favoriteView.setOnFavoriteChangeListener(submenu);
				favoriteView.setOnMenuClickedListener(submenu.menuClickedListener);
				ImageMenuListener listener = submenu.menuListener;
				if (listener != null) {
					listener.onMenuAttached(favoriteView);
				}
				submenu.container.addView(favoriteView, index);
				submenu.favoriteCount++;
				submenu.scrollBy(width, 0);
			}
			return true;
		}
	};
	
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.seekbar_filter: {
				MenuItem item = subMenu.getSelectedItem();
				int id = (item == null) ? -1 : item.id;
				// Saves under "app_pref_filter_value_" plus the selected id, e.g. progress 30 of
				// 100 stores 0.3; with nothing selected the key ends in -1.
				float value = (float)seekBar.getProgress() / seekBar.getMax();
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				editor.putFloat("app_pref_filter_value_" + id, value);
				editor.apply();
			} break;
			
			case R.id.seekbar_skinsmoothing: {
				float value = (float)seekBar.getProgress() / seekBar.getMax();
				CameraSettings.writeBeautyValue(preferences, value);
			} break;
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.seekbar_filter:
				seekBar.setAlpha(1.0f);
				valueText.setAlpha(1.0f);
				break;
			case R.id.seekbar_skinsmoothing:
				seekBar.setAlpha(1.0f);
				skinSmoothingValueText.setAlpha(1.0f);
				break;
			} 
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Both bars map progress to 0..1 as progress divided by max, applied live while
			// dragging; values are persisted only when the drag stops.
			float value = (float)progress / seekBar.getMax();
			switch (seekBar.getId()) {
			case R.id.seekbar_filter:
				filterSettings.intensity = value;
				filterSettings.renderer.setIntensity(value);
				valueText.setText(progress + "%");
				break;
			case R.id.seekbar_skinsmoothing:
				BeautyFilter bf = filterSettings.renderer.beautyFilter;
				bf.smoothing = value;
				BeautyLayer bl = bf.layer;
				// The layer may be absent, so only the filter's own value is always set.
				if(bl != null) {
					bl.smoothing = value;
				}
				
				skinSmoothingValueText.setText("" + progress);
				break;
			}
		}
	};

}
