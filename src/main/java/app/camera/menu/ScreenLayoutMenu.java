/*
 * Controls the screen-layout submenu, which has two tabs: multi-capture layouts, which split the
 * preview into a plain grid, and multi-filter layouts, whose cells each get a MaskItem loaded from
 * a stored id list. Tab clicks arrive at clickListener and item choices at onItemSelected.
 * Together they write the chosen tab and item index to default shared preferences, update the
 * shared FilterSettings under the shape overlay's lock, and report the layout to the
 * LayoutChangeListener. restoreSelection reads the same preferences back to show the saved tab and
 * item. currentItem is null until an item is applied, and getColumns and getRows need it set.
 */
package app.camera.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;

import app.camera.core.main.preview.FilterSettings;
import app.camera.filter.MaskItem;
import app.camera.filter.ShapeSettings;
import app.camera.overlay.LayoutPresets;
import app.camera.aspect.AspectRatio;
import app.util.MenuUtils;

import java.util.ArrayList;

public class ScreenLayoutMenu extends SubMenuController implements ImageMenuListener {

    /**
     * Multi-capture items come from LayoutPresets.LAYOUTS and multi-filter items from
     * extraLayouts; the index stored for a selection is its position in whichever array matches
     * the item's selectable flag.
     */
    public static final LayoutPresets.LayoutItem[] MULTICAPTURE_ITEMS = LayoutPresets.LAYOUTS;
    public static final LayoutPresets.LayoutItem[] MULTIFILTER_ITEMS = LayoutPresets.extraLayouts;
    public View multiCaptureTab;
    public View multiFilterTab;
    public SubMenuContainer multiCaptureContainer;
    public SubMenuContainer multiFilterContainer;

    /**
     * True while the multi-filter tab is shown; it is persisted under the screenlayout-selected
     * key. It gates FilterSettings changes: multi-filter items rebuild shapes only when it is
     * true, and multi-capture items set the grid only when it is false.
     */
    public boolean isMultiFilter = false;

    public ToggleButton multiAtOnceToggle;
    /**
     * Last layout applied by the default branch of onItemSelected; it stays null until then.
     */
    public LayoutPresets.LayoutItem currentItem;

    public LayoutChangeListener listener;
    public FilterChangeListener filterListener;
    public FilterController filterController;
    public MessageBoxListener messageBox;
    public ImageView multiCaptureButton;
    /**
     * Serves both tab headers and the multi-capture button; the constructor wires all three to
     * this listener.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_multicapture:
                    multiCaptureContainer.setVisibility(View.VISIBLE);
                    multiFilterContainer.setVisibility(View.INVISIBLE);
                    // The tab flag must be saved before reselecting, because the reselection runs
                    // onItemSelected, whose multi-capture branch only changes the grid while
                    // isMultiFilter is false.
                    isMultiFilter = false;
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("app_pref_camera_screenlayout_selected_key", isMultiFilter)
                            .apply();
                    // Reapplies this tab's saved index (default "1") with animate false, so the
                    // default branch of onItemSelected runs even if the item view is already
                    // selected.
                    multiCaptureContainer.selectItem(multiCaptureContainer.getMenuView(
                            Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).
                                    getString("app_pref_camera_multicapture_key", "1"))), false);
                    updateTabSelection();
                    break;
                case R.id.tab_multifilter:
                    multiCaptureContainer.setVisibility(View.INVISIBLE);
                    multiFilterContainer.setVisibility(View.VISIBLE);
                    // Set before reselecting so the multi-filter branch of onItemSelected rebuilds
                    // the shapes; while it is false, the shapes are left untouched.
                    isMultiFilter = true;
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("app_pref_camera_screenlayout_selected_key", isMultiFilter)
                            .apply();
                    multiFilterContainer.selectItem(multiFilterContainer.getMenuView(
                            Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).
                                    getString("app_pref_camera_multifilter_key", "1"))), false);
                    updateTabSelection();
                    break;
                case R.id.btn_multicapture:
                    ScreenLayoutMenu menu = ScreenLayoutMenu.this;
                    View contentView = menu.getContentView();
                    if (contentView != null) {
                        // True when the submenu is currently hidden, so the click shows it; the
                        // same flag tells the visibility listener the new state.
                        boolean visibilityFlag = contentView.getVisibility() != View.VISIBLE;
                        if (visibilityFlag)
                            MenuUtils.show(contentView);
                        else
                            MenuUtils.hide(contentView);
                        SubMenuVisibilityListener listener = menu.visibilityListener;
                        if (listener != null)
                            listener.OnSubMenuVisibilityChanged(contentView, visibilityFlag);
                    }
                    break;
            }
        }
    };
    /**
     * Filter ids for the current multi-filter layout, parsed from its division preference;
     * choosing a multi-capture item leaves the last value in place.
     */
    public int[] selectedDivisions;

    public FilterSettings filterSettings;

    /**
     * Each view is looked up and wired behind a null check. The containers and the multi-capture
     * button are found in the activity, the tabs and the toggle in this menu's own view. The
     * toggle gets a MultiAtOnceListener that uses this menu's listener, activity and view.
     */
    public ScreenLayoutMenu(final Activity activity, View parent, FilterSettings filterSettings) {
        super(activity, parent);
            this.filterSettings = filterSettings;
            View compView = this.getContentView();
            if (this.multiCaptureContainer == null) {
                this.multiCaptureContainer = (SubMenuContainer) activity.findViewById(R.id.multicapture_container);
                this.multiCaptureContainer.setImageMenuLayout(R.layout.image_menu_multifilter);
                this.multiCaptureContainer.setOnSubMenuChangedListener(this);
                this.multiCaptureContainer.setItems(MULTICAPTURE_ITEMS);
            }

            if (this.multiFilterContainer == null) {
                this.multiFilterContainer = (SubMenuContainer) this.activity.findViewById(R.id.multifilter_container);
                this.multiFilterContainer.setImageMenuLayout(R.layout.image_menu_multifilter);

                this.multiFilterContainer.setOnSubMenuChangedListener(this);
                this.multiFilterContainer.setItems(MULTIFILTER_ITEMS);
            }
            if (this.multiCaptureButton == null) {
            this.multiCaptureButton = (ImageView)this.activity.findViewById(R.id.btn_multicapture);
            this.multiCaptureButton.setOnClickListener(clickListener);
        }
            if(this.multiCaptureTab==null) {
                this.multiCaptureTab = view.findViewById(R.id.tab_multicapture);
                this.multiCaptureTab.setOnClickListener(clickListener);
            }
            if(this.multiFilterTab==null) {
                this.multiFilterTab = view.findViewById(R.id.tab_multifilter);
                this.multiFilterTab.setOnClickListener(clickListener);
            }
            if (this.multiAtOnceToggle == null) {
                this.multiAtOnceToggle = (ToggleButton) view.findViewById(R.id.multi_capture_at_once);
                this.multiAtOnceToggle.setOnCheckedChangeListener(new MultiAtOnceListener(this));
                View newLabel = view.findViewById(R.id.indi_new_multi_capture_at_once);
                // The badge flag defaults to true, so the badge is shown until a toggle change
                // clears it.
                if (PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean("pref_multi_at_once_new_indi_key", true)) {
                    newLabel.setVisibility(View.VISIBLE);
                }
            }

            // Only the close button is bound here; opening goes through the btn_multicapture case
            // of clickListener.
            View closeButton = compView.findViewById(R.id.btn_submenu_close);
            bindVisibilityClicks(null, closeButton);


    }

    /**
     * Dispatches on item id: -1 is the at-once switch, and any other id is a layout. A null item
     * is ignored.
     */
    @Override
    public void onItemSelected(ImageMenuView view, MenuItem item, boolean animate) {
        if (item == null)
            return;
        switch (item.id) {
            // Multi capture at once switch.
            case -1:
                // The new mode is the opposite of the view's current selection; the view itself is
                // switched only after the listener and the preferences are updated.
                final boolean onceMode = !view.isSelected();
                if (listener != null)
                    listener.onMultiCaptureTypeChanged(onceMode);
                PreferenceManager.getDefaultSharedPreferences(activity)
                        .edit()
                        .putBoolean("app_pref_multicapture_at_once_key", onceMode)
                        .apply();
                // Same badge handling as MultiAtOnceListener: the badge flag is cleared only if
                // the badge is visible at this moment.
                View newLabel = this.view.findViewById(R.id.indi_new_multi_capture_at_once);
                if (newLabel != null && newLabel.getVisibility() == View.VISIBLE) {
                    PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit()
                            .putBoolean("pref_multi_at_once_new_indi_key", false)
                            .apply();
                }
                view.setSelected(onceMode);
                // Only animated toggles count toward the hint. The countdown starts at 2 and is
                // decremented before posting, so stored values 2 and then 1 post the box twice,
                // and at 0 it is never posted again. The count drops even when no messageBox is
                // set.
                if (animate) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                    int count = pref.getInt("pref_show_multicapture_messagebox_countdown", 2);
                    if (count > 0) {
                        pref.edit().putInt("pref_show_multicapture_messagebox_countdown", --count).apply();
                        // Posted to the main looper so the box is shown after the current event
                        // finishes, anchored on the toggled view.
                        if (messageBox != null) {
                            (new Handler(activity.getMainLooper())).post(new ShowMessageBoxTask(this, view));
                        }
                    }
                }
                break;
            default:
                // Tapping an already selected item with animation does nothing; non-animated
                // calls, such as tab switches, always reapply the layout.
                if (!view.isSelected() || !animate) {
                    currentItem = (LayoutPresets.LayoutItem) item;
                    // Square mode is on only for items with a 1:1 aspect ratio.
                    filterSettings.shapeOverlay.squareRatio = currentItem.ratio == AspectRatio.Ratio_1to1;
                    final int layoutId = currentItem.id;
                    int layoutIndex = 0;
                    // Selectable items are multi-filter layouts and store their index under the
                    // multifilter key; all other items are multi-capture layouts and use the
                    // multicapture key.
                    if (currentItem.selectable) {
                        layoutIndex = indexOfItemById(MULTIFILTER_ITEMS, layoutId);
                        multiCaptureButton.setImageResource(item.iconResId);
                        PreferenceManager
                                .getDefaultSharedPreferences(activity)
                                .edit()
                                .putString("app_pref_camera_multifilter_key",
                                        Integer.toString(layoutIndex))
                                .apply();
                        // These ids are only the fallback for when no division string is stored
                        // for this layout. Any layout id not listed logs an error and leaves the
                        // fallback null.
                        int[] defaultValue = null;
                        switch (currentItem.id) {
                            default:
                                Log.e("ScreenLayoutMenu", "default multi filters are null");
                                break;
                            case 101:
                                defaultValue = new int[]{203, 24};
                                break;
                            case 102:
                                defaultValue = new int[]{54, 2201, 303};
                                break;
                            case 103:
                                defaultValue = new int[]{2018, 2019, 224, 2053};
                                break;
                            case 106:
                                defaultValue = new int[]{305, 225};
                                break;
                            case 107:
                                defaultValue = new int[]{2021, 132, 201};
                                break;
                            case 108:
                                defaultValue = new int[]{60, 59, 128, 99};
                                break;
                            case 111:
                            case 221:
                                defaultValue = new int[]{54, 132, 56, 206};
                                break;
                            case 211:
                                defaultValue = new int[]{19, 221};
                                break;
                            case 212:
                                defaultValue = new int[]{90, 132, 86};
                                break;
                            case 213:
                                defaultValue = new int[]{102, 101, 2201, 44};
                                break;
                            case 216:
                                defaultValue = new int[]{132, 211};
                                break;
                            case 217:
                                defaultValue = new int[]{19, 86, 88};
                                break;
                            case 218:
                                defaultValue = new int[]{24, 23, 19, 26};
                                break;
                        }

                        int[] divisions = null;
                        // The key is per layout; for example, layout 101 reads
                        // app_pref_camera_multifilter_division_101.
                        String divisionString = PreferenceManager
                                .getDefaultSharedPreferences(activity)
                                .getString("app_pref_camera_multifilter_division_" +
                                                layoutId,
                                        AppSettings.idsToString(defaultValue));
                        if (divisionString != null) {
                            // Ids are separated by single spaces, so a stored "19 221" gives
                            // divisions {19, 221}.
                            String[] array = divisionString.split(" ");
                            divisions = new int[array.length];
                            for (int i = 0; i < array.length; i++)
                                divisions[i] = Integer.parseInt(array[i]);
                        }
                        selectedDivisions = divisions;

                        // Shapes are rebuilt only while the multi-filter tab is active; otherwise
                        // the selection just records the index, the icon and the divisions.
                        if (isMultiFilter) {
                            FilterSettings session = filterSettings;
                            // The whole rebuild holds the overlay's lock, so code synchronizing on
                            // it never sees cleared settings without the new ones. The grid is
                            // reset to 1×1, then a fresh ShapeSettings gets one MaskItem per
                            // division id, laid out in the item's columns and rows, and is
                            // installed on the overlay.
                            synchronized (session.shapeOverlay) {
                                session.shapeOverlay.clear();
                                if (session.shapeOverlay != null)
                                    session.shapeOverlay.grid.setCells(1, 1);
                                session.shapeSettings = new ShapeSettings();
                                ArrayList<MaskItem> list = new ArrayList<MaskItem>();
                                for (int d : divisions) {
                                    list.add(MenuUtils.loadItem(session.context, d));
                                }
                                session.shapeSettings.configure(currentItem.columns, currentItem.rows, list);

                                session.shapeOverlay.setShapeSettings(session.shapeSettings);
                            }
                            // Set after the lock is released; the multi-capture branch reads this
                            // flag to decide whether shapes must be released.
                            session.shapesEnabled = true;
                        }
                    } else {
                        layoutIndex = indexOfItemById(MULTICAPTURE_ITEMS, layoutId);
                        multiCaptureButton.setImageResource(item.iconResId);
                        PreferenceManager
                                .getDefaultSharedPreferences(activity)
                                .edit()
                                .putString("app_pref_camera_multicapture_key",
                                        Integer.toString(layoutIndex))
                                .apply();
                        // Multi-capture layouts change the overlay only while the multi-capture
                        // tab is active.
                        boolean gridFilterIsAllowed = !this.isMultiFilter;
                        FilterSettings session;
                        if (gridFilterIsAllowed) {
                            session = filterSettings;
                            synchronized(session.shapeOverlay) {
                                {
                                    // Existing multi-filter shapes are released before the overlay
                                    // switches to a plain columns×rows grid.
                                    if (session.shapesEnabled) {
                                        session.releaseShapes();
                                    }
                                    if (session.shapeOverlay != null) {
                                        session.shapeOverlay.grid.setCells(currentItem.columns, currentItem.rows);
                                    }
                                }
                            }
                            session.shapesEnabled = false;
                        }
                    }

                    if (listener != null) {
                        LayoutPresets.LayoutItem screenLayout = currentItem;
                        int columns = screenLayout.columns;
                        int rows = screenLayout.rows;
                        // A 4:3 layout reports about 1.333 (4 divided by 3), and every other ratio
                        // reports 1.0, so a 1:1 item passes 1.0.
                        float ratio = screenLayout.ratio == AspectRatio.Ratio_4to3 ? 1.33333337f : 1.0f;
                        // Every applied layout is reported, even when the tab flag kept
                        // FilterSettings unchanged.
                        listener.onScreenLayoutChanged(layoutId, columns, rows, ratio, screenLayout.selectable, animate);
                    }

                }

                break;
        }
    }

    /**
     * Reads the saved tab and that tab's saved index (default "1"), scrolls the matching container
     * to that item and shows only that container. The at-once toggle is restored only on the
     * multi-capture tab. setChecked calls MultiAtOnceListener when the state actually changes,
     * which rewrites the same preference and notifies the listener.
     */
    public void restoreSelection() {
        isMultiFilter = PreferenceManager
                .getDefaultSharedPreferences(activity)
                .getBoolean("app_pref_camera_screenlayout_selected_key", false);
        if (this.isMultiFilter) {
            String restorKey = "app_pref_camera_multifilter_key";
            String defaultValue = "1";
            int index = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString(restorKey, defaultValue));
            this.scrollTo(multiFilterContainer, multiFilterContainer.getMenuView(index));
            multiCaptureContainer.setVisibility(View.INVISIBLE);
            multiFilterContainer.setVisibility(View.VISIBLE);
        } else {
            String restorKey = "app_pref_camera_multicapture_key";
            String defaultValue = "1";
            int index = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString(restorKey, defaultValue));
            this.scrollTo(multiCaptureContainer, multiCaptureContainer.getMenuView(index));
            multiCaptureContainer.setVisibility(View.VISIBLE);
            multiFilterContainer.setVisibility(View.INVISIBLE);

            multiAtOnceToggle.setChecked(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("app_pref_multicapture_at_once_key", false));
        }
    updateTabSelection();
    }

    @Override
    public void onMenuAttached(ImageMenuView view) {
    }

    @Override
    public View getContentView() {
        // Looked up in the activity on every call; the constructor and the btn_multicapture
        // handler both rely on it.
        return activity.findViewById(R.id.submenu_screenlayout);
    }


    /**
     * Multi-filter layouts report a 1×1 grid, matching the grid set when their shapes are built;
     * multi-capture layouts report the item's own columns and rows. currentItem must already be
     * set.
     */
    public int getColumns() {
        return this.currentItem.selectable ? 1 : this.currentItem.columns;
    }

    public int getRows() {
        return this.currentItem.selectable ? 1 : this.currentItem.rows;
    }

    /**
     * Marks exactly one tab as selected, according to isMultiFilter; runs after every tab click
     * and every restore.
     */
    public void updateTabSelection() {

        if (this.isMultiFilter) {
            multiCaptureTab.setSelected(false);
            multiFilterTab.setSelected(true);
        } else {
            multiCaptureTab.setSelected(true);
            multiFilterTab.setSelected(false);
        }
    }
}
