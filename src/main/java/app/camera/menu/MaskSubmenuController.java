/*
 * Drives the mask submenu: a horizontal list of preset masks and a container of hashtag face
 * masks, switched by two tabs. Selections from either source go through selectMask, which moves
 * the list highlight and installs or retires a FaceTracker on the shared ShapeOverlay under its
 * lock. selectMask also stores the chosen id under pref_mask_index and notifies listeners.
 * refreshMasks reloads hashtag items when their update stamp changes and then restores the stored
 * selection, while onFaceDetected feeds detection results into the current tracker. Ids fall into
 * ranges: 0 is no mask, 1 to 9999 are list masks, 10000 and up are hashtags, and -1 is redirected.
 */
package app.camera.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.camera.main.CameraActivity;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;
import com.google.gson.Gson;
import com.jfilter.jdk.datastruct.J_FaceDetectorInfo;

import app.camera.HashtagTypeToken;
import app.camera.overlay.MaskPresets;
import app.camera.render.FaceTracker;
import app.camera.core.main.preview.FilterSettings;
import app.camera.core.main.preview.ShapeOverlay;
import app.face.detect.FaceDetector;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MaskSubmenuController extends SubMenuController implements MaskAdapter.MaskCallback, FaceDetector.FaceInfoListener {

    public SubMenuContainer submenuContainer;
    public MaskAdapter maskAdapter;
    public MaskActionListener callback;
    public RecyclerView maskList;
    public MaskChangeListener maskChangeListener;
    public ArrayList<Integer> newMasks;
    public ArrayList<Integer> newHashtags;
    public MessageBoxListener messageBox;
    public int maskIndex = 0;
    public MenuItem selectedItem;
    public MaskPresets.FaceMask[] maskItems;
    public MaskPresets.PresetMask[] defaultMasks;
    public FilterSettings filterSettings;
    public long lastPrefStamp = 0;
    public View addHashtagButton;
    public View hashtagTab, maskTab;

    public MaskSubmenuController(Activity activity, View view, FilterSettings filterSettings,
                                 MaskActionListener listener) {
        super(activity, view);

        this.filterSettings = filterSettings;
        this.callback = listener;

        // These presets become the adapter's items, so list positions index into this array.
        defaultMasks = MaskPresets.getAllMasks();

        // Records the hashtag update stamp; refreshMasks compares against it to decide whether to
        // reload the hashtag items.
        lastPrefStamp = AppSettings.getHashTagsUpdateTime(this.activity);

        // The fields are still null during construction, so each guarded block here runs exactly
        // once.
        if (submenuContainer == null) {
            submenuContainer = this.activity.findViewById(R.id.hashtag_container);
            submenuContainer.setImageMenuLayout(R.layout.image_menu_mask);
        }

        if (maskAdapter == null) {
            maskAdapter = new MaskAdapter(defaultMasks);
            // The click listener casts this callback to MaskSubmenuController, so it must be this
            // object.
            maskAdapter.callback = this;

            maskList = this.activity.findViewById(R.id.rcv_mask_list_sticker);
            maskList.setLayoutManager(
                    new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
            maskList.setAdapter(maskAdapter);

            SharedPreferences privatepref = PreferenceManager.getDefaultSharedPreferences(this.activity);
            // newMasks holds the ids whose list rows still show a new-item indicator. It stays
            // null when the key is absent, and then no new-mask bookkeeping happens in selectMask.
            String json = privatepref.getString("app_pref_new_masks", null);
            if (json != null && json.length() >= 0) {
                Gson gson = new Gson();
                Type listType = new HashtagTypeToken().getType();
                newMasks = gson.fromJson(json, listType);
            }
        }

        if (hashtagTab == null) {
            hashtagTab = this.view.findViewById(R.id.tab_hashtag);
            // itemClickListener is a field initializer, so it is already assigned before this
            // constructor body runs.
            hashtagTab.setOnClickListener(itemClickListener);
        }

        if (maskTab == null) {
            maskTab = this.view.findViewById(R.id.tab_mask);
            maskTab.setOnClickListener(itemClickListener);
        }

        addHashtagButton = this.view.findViewById(R.id.btn_add_hashtag);
        addHashtagButton.setOnClickListener(itemClickListener);

        View hashtagNew = this.view.findViewById(R.id.hashtag_setting_new_indicator);
        if (hashtagNew != null) {
            SharedPreferences privatepref = PreferenceManager.getDefaultSharedPreferences(this.activity);
            // The count defaults to 2 and is decremented by the add-hashtag click. This block only
            // turns the indicator on while the count is above zero.
            int newIndicatorCount = privatepref.getInt("pref_hashtag_setting_new_indi_key", 2);
            if (newIndicatorCount > 0) hashtagNew.setVisibility(View.VISIBLE);
        }

        bindVisibilityClicks(this.view.findViewById(R.id.rlt_cam_sticker),
                getContentView().findViewById(R.id.btn_submenu_close));
    }

    /**
     * Any id other than tab_mask selects the hashtag tab. The hashtag container is made INVISIBLE,
     * keeping its layout space, while the add button is made GONE.
     */
    public void selectTab(int tabId) {
        if (tabId == R.id.tab_mask) {
            maskTab.setSelected(true);
            hashtagTab.setSelected(false);
            submenuContainer.setVisibility(View.INVISIBLE);
            addHashtagButton.setVisibility(View.GONE);
        } else {
            maskTab.setSelected(false);
            hashtagTab.setSelected(true);
            submenuContainer.setVisibility(View.VISIBLE);
            addHashtagButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        setAnimatedVisible(visible);
        // After selectTab, the add button is visible only on the hashtag tab, so the tip is
        // offered only there.
        if (visible && addHashtagButton != null && addHashtagButton.getVisibility() == View.VISIBLE) showHashtagTip();
    }

    /**
     * Restores the empty selection as a non-user change: with fromUser false there is no action
     * callback and no new-indicator clearing.
     */
    public final void selectNoMask() {
        selectMask(null, MaskPresets.noMask, false, -1);
    }

    @Override
    public View getContentView() {
        return view.findViewById(R.id.submenu_mask);
    }

    /**
     * imageMenuView is the tapped view or null, fromUser is true for a user tap, and position is
     * the list position (-1 for none). With fromUser true, tapping an already selected view with a
     * nonzero id does nothing.
     */
    public void selectMask(ImageMenuView imageMenuView, MenuItem item, boolean fromUser, int position) {
        // With fromUser true and a nonzero id, imageMenuView must be non-null, because its
        // isSelected state decides whether the tap is ignored.
        if (item == null) return;

        if (item.id == -1) {
            selectMask(null, MaskPresets.noMask, true, -1);
        } else if (item.id == 0 || !fromUser || !imageMenuView.isSelected()) {

            // Moves the list highlight and rebinds both rows so the adapter redraws their
            // overlays. For example, from selected 3 to position 5, previous is 3,
            // selectedPosition becomes 5, and rows 3 and 5 are notified.
            int previous = maskAdapter.selectedPosition;
            maskAdapter.previousPosition = previous;
            maskAdapter.selectedPosition = position;
            if (previous >= 0) maskAdapter.notifyItemChanged(previous);
            if (maskAdapter.selectedPosition >= 0) maskAdapter.notifyItemChanged(maskAdapter.selectedPosition);

            // Id 0 clears both sources: the hashtag container selection and the list highlight
            // just set, which is rebound with selectedPosition back at -1.
            if (item.id == 0) {
                submenuContainer.clearSelection();
                int last = maskAdapter.selectedPosition;
                maskAdapter.previousPosition = last;
                maskAdapter.selectedPosition = -1;
                if (last >= 0) maskAdapter.notifyItemChanged(last);
                if (maskAdapter.selectedPosition >= 0) maskAdapter.notifyItemChanged(maskAdapter.selectedPosition);
            }
            // Ids below 10000, including 0 and list masks, clear the hashtag container. Hashtag
            // ids instead drop the list highlight; for example, id 10003 sets selectedPosition to
            // -1.
            if (item.id < 10000) {
                submenuContainer.clearSelection();
            } else {
                // Hashtag items deselect the mask list
                int last = maskAdapter.selectedPosition;
                maskAdapter.previousPosition = last;
                maskAdapter.selectedPosition = -1;
                if (last >= 0) maskAdapter.notifyItemChanged(last);
                if (maskAdapter.selectedPosition >= 0) maskAdapter.notifyItemChanged(maskAdapter.selectedPosition);
            }

            // Every item reaching here, hashtag or list, must be a PresetMask or this cast throws
            // ClassCastException.
            MaskPresets.PresetMask mask = (MaskPresets.PresetMask) item;
            ShapeOverlay shapeOverlay = filterSettings.shapeOverlay;
            // The overlay lock keeps the renderer from seeing a half-swapped tracker. A usable
            // mask gets a fresh tracker for the current preview orientation, replacing any
            // previous one directly. Otherwise the current tracker is queued in trackers under
            // that list's own lock and then cleared.
            synchronized (shapeOverlay) {
                boolean maskOK = mask.id != 0 && mask.hasResource();
                if (maskOK) {
                    shapeOverlay.faceTracker = new FaceTracker(shapeOverlay.previewOrientation);
                    shapeOverlay.faceTracker.setMask(mask);
                } else {
                    if (shapeOverlay.faceTracker != null) {
                        synchronized (shapeOverlay.trackers) {
                            shapeOverlay.trackers.add(shapeOverlay.faceTracker);
                            shapeOverlay.faceTracker = null;
                        }
                    }
                }
            }

            SharedPreferences privatepref = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor e = privatepref.edit();
            // refreshMasks reads this id back to restore the selection; -1 is never stored because
            // it is redirected above.
            e.putInt("pref_mask_index", item.id);
            e.apply();

            maskIndex = item.id;
            selectedItem = item;

            if (maskChangeListener != null) {
                // fromUser is passed on so the listener can tell taps from restores.
                maskChangeListener.onMaskChanged(mask.id, mask.sampleMode, mask.resId, fromUser);
            }

            if (fromUser && callback != null) {
                // For ids 506 and 507, the first user selection fires action 24 and then stores
                // false under that id's flag. The flags default to true, so each fires at most
                // once.
                if (maskIndex == 506 && PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean("pref_mask_force_dreamlover", true)) {
                    callback.onAction(24);
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    edit.putBoolean("pref_mask_force_dreamlover", false);
                    edit.apply();
                } else if (maskIndex == 507 && PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean("pref_mask_force_misskitten", true)) {
                    callback.onAction(24);
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    edit.putBoolean("pref_mask_force_misskitten", false);
                    edit.apply();
                }
            }

            // Only a user tap on a view whose new-item indicator is showing clears that indicator
            // and the stored id.
            boolean cansave = imageMenuView != null && imageMenuView.newItemView.getVisibility() == View.VISIBLE;
            if (fromUser && cansave) {
                imageMenuView.setNewItemVisible(false);
                if (newHashtags != null && isHashtagIndex(maskIndex)) {
                    // Integer.valueOf forces remove(Object); remove(int) would delete by index, so
                    // for example id 12 would remove the thirteenth entry instead.
                    newHashtags.remove(Integer.valueOf(maskIndex));
                    AppSettings.saveNewHashtags(activity, newHashtags);
                    if (newHashtags.isEmpty()) newHashtags = null;
                } else if (newMasks != null && maskIndex > 0 && maskIndex < 10000) {
                    // Only ids 1 to 9999 are list masks. Their remaining ids are written back with
                    // commit, or the key is removed when none remain.
                    newMasks.remove(Integer.valueOf(maskIndex));
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = pref.edit();

                    if (newMasks == null || newMasks.isEmpty()) {
                        editor.remove("app_pref_new_masks");
                        editor.commit();
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(newMasks);
                        editor.putString("app_pref_new_masks", json);
                        editor.commit();
                    }

                    // Once the list is empty it becomes null, so later taps skip this bookkeeping.
                    if (newMasks.isEmpty()) newMasks = null;
                }
            }
        }
    }

    @Override
    public void onFaceDetected(J_FaceDetectorInfo faceDetectorInfo) {
        if (faceDetectorInfo != null) {
            // The tracker is read without the overlay lock and then locked itself. Its lastInfo
            // must be non-null.
            FaceTracker tracker = filterSettings.shapeOverlay.faceTracker;
            if (tracker != null) {
                synchronized (tracker) {
                    J_FaceDetectorInfo faceInfo = tracker.lastInfo;
                    // Example: lastInfo has 0 faces and a report with 1 arrives, so skipCount
                    // becomes 1 and the report is dropped. The next such report makes skipCount 2,
                    // is copied, and resets skipCount to 0. An empty report in between does not
                    // reset skipCount, so the two reports need not be consecutive.
                    if (faceInfo.numDetectedFaces == 0 && faceDetectorInfo.numDetectedFaces > 0) {
                        // A face after none is only taken once it has been reported twice
                        tracker.skipCount++;
                        if (tracker.skipCount <= 1) return;
                        faceInfo.copyFrom(faceDetectorInfo);
                        tracker.skipCount = 0;
                    } else {
                        faceInfo.copyFrom(faceDetectorInfo);
                    }
                }
            }
        }
    }

    /**
     * Shared by both tabs and the add-hashtag button; clicks on views with other ids fall through
     * the switch and do nothing.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {
                case R.id.btn_mask_none:
                    // Position -1 clears the list highlight.
                    selectMask(null, MaskPresets.noMask, true, -1);
                    return;

                case R.id.btn_add_hashtag:
                    if (messageBox != null) messageBox.hideMessageBox();
                    // The hashtag list opens only when the host activity is a CameraActivity.
                    if (activity instanceof CameraActivity) {
                        CameraActivity cameraActivity = (CameraActivity) activity;
                        cameraActivity.showHashTagList();
                    }

                    View hashtagNew = MaskSubmenuController.this.view.findViewById(R.id.hashtag_setting_new_indicator);
                    if (hashtagNew != null && hashtagNew.getVisibility() == View.VISIBLE) {
                        // Counts down the indicator shown at construction. From the default 2 it
                        // goes to 1 and then 0; after that, --remaining is -1 and nothing is
                        // stored, so it stays at 0.
                        int remaining = PreferenceManager.getDefaultSharedPreferences(activity)
                                .getInt("pref_hashtag_setting_new_indi_key", 2);
                        if (--remaining >= 0) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                            SharedPreferences.Editor e = pref.edit();
                            e.putInt("pref_hashtag_setting_new_indi_key", remaining);
                            e.apply();
                        }
                    }
                    return;

                case R.id.tab_hashtag:
                    selectTab(id);
                    // Switching to the hashtag tab may also show the add-hashtag tip.
                    showHashtagTip();
                    return;

                case R.id.tab_mask:
                    selectTab(id);
                    return;
            }
        }
    };

    public void showHashtagTip() {
        View hashtagNew = view.findViewById(R.id.hashtag_setting_new_indicator);
        if (hashtagNew != null && hashtagNew.getVisibility() == View.VISIBLE) {
            // This countdown is separate from the indicator count and also defaults to 2, so the
            // tip is shown at most twice: 2 to 1, then 1 to 0, then -1 stores nothing. The
            // countdown is consumed even when messageBox is null.
            int countdown = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getInt("pref_show_hashtag_messagebox_countdown", 2);
            if (--countdown >= 0) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor e = pref.edit();
                e.putInt("pref_show_hashtag_messagebox_countdown", countdown);
                e.apply();

                if (messageBox != null) {
                    View parentView = getContentView();
                    if (parentView != null) {
                        // The box is positioned at the content view's height, which is 0 before
                        // the first layout.
                        int popYPos = parentView.getHeight();
                        messageBox.showMessageBox(R.string.message_box_add_hashtag, popYPos);
                    }
                }
            }
        }
    }

    public void refreshMasks() {
        long pref_stamp = AppSettings.getHashTagsUpdateTime(activity);
        boolean firstLoad = maskItems == null;
        boolean loadpref = pref_stamp != lastPrefStamp;
        // The first call always loads because maskItems is still null, whatever the stamp.
        if (firstLoad) loadpref = true;
        if (loadpref) {
            lastPrefStamp = pref_stamp;

            MaskPresets.PresetMask[] items = MaskPresets.presets;
            ArrayList<FaceRenderer.FaceInfo> customItems = AppSettings.getHashTags(activity);
            int len = customItems.size();
            MaskPresets.FaceMask[] allItems = new MaskPresets.FaceMask[len];
            for (int i = 0; i < len; i++) {
                FaceRenderer.FaceInfo fi = customItems.get(i);
                // Missing side or eyes data is filled with defaults on the returned objects before
                // they are wrapped as masks.
                if (fi.side == null) fi.side = FaceRenderer.FaceSide.getDefault();
                if (fi.eyes == null) fi.eyes = FaceRenderer.EyeInfo.getDefault();
                allItems[i] = new MaskPresets.FaceMask(fi);
            }
            maskItems = allItems;
            submenuContainer.setItems(maskItems);

            SharedPreferences privatepref = PreferenceManager.getDefaultSharedPreferences(activity);
            String json = privatepref.getString("app_pref_new_hashtags", null);
            if (json != null && json.length() >= 0) {
                Gson gson = new Gson();
                newHashtags = gson.fromJson(json, new HashtagTypeToken().getType());
            } else {
                newHashtags = null;
            }

            if (newHashtags != null && !newHashtags.isEmpty()) {
                // setNewItems reports how many indicators it actually showed. If it shows none,
                // the stored list is cleared so stale ids are not kept.
                int countShown = submenuContainer.setNewItems(newHashtags);
                if (countShown <= 0) {
                    AppSettings.saveNewHashtags(activity, null);
                    newHashtags = null;
                }
            } else {
                newHashtags = null;
            }
        }

        SharedPreferences privatepref = PreferenceManager.getDefaultSharedPreferences(activity);
        // This local shadows the field; the field changes only inside selectMask.
        int maskIndex = privatepref.getInt("pref_mask_index", 0);
        if (maskIndex == 0) {
            selectNoMask();
        } else {
            boolean isCommon = maskIndex > 0 && maskIndex < 10000;
            if (isCommon) {
                int pos = -1;
                MaskAdapter ma = maskAdapter;
                // A linear search by id; a stored list id that no longer exists falls back to no
                // mask.
                for (int i = 0; i < ma.items.length; i++) {
                    MaskPresets.PresetMask m = ma.items[i];
                    if (m.id == maskIndex) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    // A list mask is restored with its row view, or without one while its row is
                    // not laid out. With fromUser false, no action callback fires and no indicator
                    // changes.
                    MaskAdapter.MaskViewHolder vh = (MaskAdapter.MaskViewHolder) maskList.findViewHolderForAdapterPosition(pos);
                    selectMask(vh != null ? vh.menuView : null, maskAdapter.items[pos], false, pos);
                } else {
                    selectNoMask();
                }
            } else {
                // The hashtag path only highlights and scrolls the container; it does not go
                // through selectMask. An id the container cannot highlight falls back to no mask.
                if (isHashtagIndex(maskIndex)) {
                    ImageMenuView highlighView = submenuContainer.highlightItem(
                            findItemById(maskItems, maskIndex));
                    if (highlighView != null) {
                        scrollTo(submenuContainer, highlighView);
                    } else {
                        selectNoMask();
                    }
                }
            }
        }

        // Only the first load chooses the tab, based on the stored id. Later refreshes keep
        // whatever tab the user chose.
        if (firstLoad) selectTab(isHashtagIndex(maskIndex) ? R.id.tab_hashtag : R.id.tab_mask);
    }

    public boolean isHashtagIndex(int mask_idx) {
        // 10000 is the boundary between list mask ids and hashtag ids used throughout selectMask
        // and refreshMasks.
        return mask_idx >= 10000;
    }
}
