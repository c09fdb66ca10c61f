/*
 * Builds the share submenu for a photo. It orders the share targets from a saved id list and keeps
 * only those whose share intent some installed app can handle. It then fills up to four fixed
 * buttons and moves any overflow into a "more" container. A click on a button or a container item
 * reaches onItemSelected, which prepares a content Uri on the photo fragment and starts the share
 * intent for that target. The saved order is rewritten with the default order whenever it does not
 * match the available options.
 */
package app.camera.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;

import app.camera.overlay.ShareIcons;
import app.photo.lib.image.io.CursorUtils;
import app.capture.fragment.PhotoSnsListener;
import app.capture.fragment.PhotoViewFragment;
import app.photo.lib.camera.exif.ExifReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SnsMenu extends SubMenuController implements ImageMenuListener,
        ImageMenuView.OnMenuClickedListener
{
    /**
     * Holds the overflow targets behind the "more" button; it is given null when four or fewer
     * targets are shareable.
     */
    public SubMenuContainer snsContainer;

    /**
     * Share targets in saved order, before the ones no installed app can handle are filtered out.
     */
    public MenuItem[] snsItems = null;

    /**
     * When set, this must be a PhotoSnsListener, because onItemSelected casts it to reach the
     * photo fragment.
     */
    public SnsListener snsListener;

    public SnsMenu(Activity activity, View parent) {
        super(activity, parent);

        if (this.snsContainer == null) {
            this.snsContainer = (SubMenuContainer) parent.findViewById(R.id.sns_container);
            this.snsContainer.setOnSubMenuChangedListener(this);
        }

        MenuItem[] snsOptions = ShareIcons.ITEMS;
        MenuItem[] snsItems = null;

        List<Integer> snsIds = new ArrayList<Integer>();
        String currentSnsListString = ShareIntentHelper.buildIdList(snsOptions);
        // Defaults to the current option ids, so when nothing is saved the options' own order is
        // used.
        String savedSnsListString = PreferenceManager.getDefaultSharedPreferences(this.activity)
                .getString(
                        "pref_photo_sns_list",
                        currentSnsListString
                );
        if (savedSnsListString != null && savedSnsListString.length() > 0) {
            String[] tokens = savedSnsListString.split(" ");
            for (String t : tokens) {
                int id = Integer.parseInt(t);
                snsIds.add(id);
            }
        }

        // The saved order is used only if it has as many ids as there are options and every id
        // matches an option; any unknown id falls back to the default order.
        if (snsIds.size() == snsOptions.length) {
            snsItems = new MenuItem[snsIds.size()];
            for (int i = 0; i < snsIds.size(); i++) {
                int oid = snsIds.get(i);
                boolean found = false;
                for (int j = 0; j < snsOptions.length; j++) {
                    if (oid == snsOptions[j].id) {
                        snsItems[i] = snsOptions[j];
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Log.e("SnsController", "could not find the SNS item for sorting");
                    snsItems = null;
                    break;
                }
            }
        }

        // Resets the stored order to the options' order and uses a copy of the options array.
        if (snsItems == null) {
            ShareIntentHelper.saveSnsList(this.activity, snsOptions);
            snsItems = snsOptions.clone();
        }

        this.snsItems = snsItems;

        List<MenuItem> shareableItems = new ArrayList<MenuItem>();
        for (MenuItem item : this.snsItems) {
            // A target is kept only if its share intent, built without a Uri, resolves to at least
            // one default-category activity; a null intent counts as zero.
            Intent intent = ShareIntentHelper.createShareIntent(this.activity, item.id, null);
            int n = (intent != null) ?
                    this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() : 0;
            if (n > 0)
                shareableItems.add(item);
        }
        if (!shareableItems.isEmpty()) {
            int size = shareableItems.size();
            MenuItem[] items = new MenuItem[size];
            shareableItems.toArray(items);

            if (size >= 1) {
                addShareButton(R.id.btn_share1, items[0]);
            }
            if (size >= 2) {
                addShareButton(R.id.btn_share2, items[1]);
            }
            if (size >= 3) {
                addShareButton(R.id.btn_share3, items[2]);
            }
            // For example, six shareable targets put items 0–2 on buttons 1–3, turn button 4 into
            // the "more" item with id 100, and send items 3–5 to the container. With exactly four,
            // the last target fills button 4 directly.
            MenuItem[] expList = null;
            if (size == 4) {
                addShareButton(R.id.btn_share4, items[3]);
            } else if (size > 4) {
                addShareButton(R.id.btn_share4, new MenuItem(100, R.drawable.ic_more));
                // the remaining items go to the sub-menu opened by the "more" button
                expList = new MenuItem[size - 3];
                for (int idx = 3; idx < size; idx++)
                    expList[idx - 3] = items[idx];
            }
            // Null when four or fewer targets are shareable; when none are shareable this call is
            // skipped and the container's items stay unset.
            this.snsContainer.setItems(expList);
        }


        View closeButton = this.getContentView().findViewById(R.id.btn_submenu_close);
        this.bindVisibilityClicks(null, closeButton);

    }

    @Override
    public void onItemSelected(ImageMenuView view, MenuItem item, boolean animate) {
        Log.d("SnsController", "onSubMenuChanged()");
        if (item == null)
            return;
        if (item.id == 100) {
            this.setVisible(true);
        } else {
            boolean ready = true;
            if (this.snsListener != null) {
                PhotoSnsListener listener = (PhotoSnsListener) this.snsListener;
                PhotoViewFragment fragment = listener.fragment;
                prepare:
                {
                    // Sharing needs the delete/save button to be visible; otherwise ready becomes
                    // false.
                    if (fragment.deleteOrSaveButton.getVisibility() == View.VISIBLE) {
                        // When the button is disabled or the fragment is not in save mode, an
                        // existing imageUri is shared as is, and the labeled break skips writing a
                        // temp file.
                        if (!fragment.deleteOrSaveButton.isEnabled() || !fragment.saveMode) {
                            if (fragment.imageUri != null) {
                                fragment.pendingUri = fragment.imageUri;
                                break prepare;
                            }
                        }
                        // Otherwise ExifReader, given the source photo's path, saves the working
                        // bitmap to share-temp.jpg in the external cache. That file is exposed
                        // through a FileProvider whose authority is the package name plus
                        // ".fileprovider", and the same file name is reused on every share.
                        File temp = new File(fragment.activity.getExternalCacheDir(), "share-temp.jpg");
                        ExifReader exifReader = new ExifReader();
                        try {
                            exifReader.setSourcePath(CursorUtils.getPath(fragment.activity, fragment.sourceUri).getAbsolutePath());
                            exifReader.saveTo(listener.fragment.workingBitmap, temp.getAbsolutePath());
                            fragment.pendingUri = FileProvider.getUriForFile(fragment.getContext(), listener.fragment.getContext().getApplicationContext().getPackageName() + ".fileprovider", temp);
                        } catch (IOException e) {
                            // Each of these failures only prints the stack trace and marks the
                            // share as not ready, so no intent is started.
                            e.printStackTrace();
                            ready = false;
                        } catch (NullPointerException nullPointerException) {
                            nullPointerException.printStackTrace();
                            ready = false;
                        } catch (IllegalArgumentException ilegalException){
                            ilegalException.printStackTrace();
                            ready = false;
                        }
                    } else {
                        ready = false;
                    }
                }
            } else {
                ready = false;
            }
            if (ready) {
                // Reads the Uri prepared above; if it is null, the error is logged and nothing is
                // started.
                Uri uri = ((PhotoSnsListener) snsListener).fragment.pendingUri;
                if (uri != null) {
                    Intent intent = ShareIntentHelper.createShareIntent(this.activity, item.id, uri);
                    if (intent != null) {
                        // Every id starts its intent directly; for id 0 ShareIntentHelper has
                        // already wrapped it in a system chooser.
                        this.activity.startActivity(intent);
                    }
                } else
                    Log.e("SnsController", "share uri is null");
            } else
                Log.e("SnsController", "failed to ready to share");
        }
    }

    @Override
    public void onMenuAttached(ImageMenuView view) {
    }

    @Override
    public void onMenuClicked(ImageMenuView v, MenuItem item) {
        // Fixed buttons and container items both go through onItemSelected with animate true.
        onItemSelected(v, item, true);
    }


    @Override
    public View getContentView() {
        // Looked up inside this menu's own view rather than in the activity.
        return this.view.findViewById(R.id.submenu_sns);
    }

    /**
     * Fills and shows the button with the given view id and makes this menu its click listener. If
     * the id is not in the view, it returns null and does nothing. Buttons that are never filled
     * keep their visibility from the layout.
     */
    public final ImageMenuView addShareButton(int id, MenuItem item) {
        ImageMenuView button = (ImageMenuView) view.findViewById(id);
        if (button != null) {
            button.setItem(item);
            button.setOnMenuClickedListener(this);
            button.setVisibility(View.VISIBLE);
        }
        return button;
    }

}
