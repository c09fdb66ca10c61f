/*
 * Shows device albums as a grid of photos with a slide-down album list above it. refresh(), run
 * from onResume(), reloads albums through AppUtils, rebuilds the grid and album adapters, restores
 * saved grid and list scroll state and, when an album named Colory exists, switches to it. Taps on
 * the header group go through ToggleClickListener, which calls hideAlbumList() or showAlbumList();
 * taps in the album list call selectAlbum() through AlbumSelectListener. A grid tap while
 * showAlbumList is false opens the sticker editor for that photo. onCreateView() must bind the
 * header views first, since refresh() and the list methods use them without null checks.
 */
package app.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.loader.AdLauncher;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import app.util.AppUtils;

import com.bumptech.glide.Glide;

import app.photo.editor.ui.adapter.AlbumAdapter;
import app.photo.editor.ui.adapter.GalleryAdapter;
import app.photo.editor.ui.controller.GalleryController;
import app.photo.editor.ui.controller.GalleryHelper;
import app.photo.editor.ui.model.Album;
import app.photo.editor.ui.model.Photo;
import app.photo.editor.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Grid position scrolled to whenever the shown album changes, so each newly shown album starts
     * at its top.
     */
    public static final int INITIAL_INDEX = 0;
    public AlbumAdapter albumAdapter;
    /**
     * Captured at the start of refresh() and applied again in a posted runnable once the new
     * adapter is in place.
     */
    public Parcelable savedGridState;

    /**
     * -1 means no position has been recorded yet. onPause() stores the first visible grid position
     * here, and refresh() opens the album list only while the value is still -1.
     */
    public int savedScrollOffset = -1;

    /**
     * Both this and context come from getActivity() in onAttach(), so they stay null until the
     * fragment is attached.
     */
    public Activity activity;
    public Context context;

    public RecyclerView albumRecycler;
    public DividerDecoration dividerDecoration;
    public TextView countText, spinnerText;
    public ImageView spinnerArrow;
    public ImageButton nextButton;
    public View backButtonView;
    public GalleryAdapter galleryAdapter;
    /**
     * onBackClicked() casts this to GalleryController, so any value set here must be of that type;
     * while it is null, back does nothing.
     */
    public GalleryCallback callback;
    /**
     * While true, onItemClick() treats a grid position as an album index instead of a photo index.
     */
    public boolean showAlbumList = true;

    /**
     * Shared by the back button, the next button and the count text, but it only acts on the back
     * button's id.
     */
    public View.OnClickListener backClickListener = new BackClickListener();
    /**
     * Reloaded on each refresh() and may be null; the last entry seeds the grid adapter and is
     * skipped by findPositionById().
     */
    public List<Album> albums;
    public GridView gridView;
    public LinearLayout spinnerGroup, sponsorLayout;
    /**
     * -1 means no album has been chosen. refresh() falls back to index 0 whenever albums exist.
     */
    public int selectedAlbum = -1;

    /**
     * Each id bumps its photo's selectCount on every refresh() run, so repeated runs and duplicate ids
     * keep adding to the count.
     */
    public List<Long> selectedIds = new ArrayList<>();
    public List<Integer> selectedTypes = new ArrayList<>();

    @SuppressWarnings("deprecation")
	@Override
    public void onAttach(Activity activity) {
        // The fields are filled from getActivity() after super.onAttach() rather than from the
        // argument.
        super.onAttach(activity);

        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gridView != null) {
            // Any recorded value, even 0, stops refresh() from reopening the album list; values
            // above 0 are also used for a scroll in refresh().
            savedScrollOffset = gridView.getFirstVisiblePosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment rebuilds albums and adapters from scratch.
        refresh();
    }

    public void refresh() {
        // Returns before onCreateView() has produced a view, since every later step looks up or
        // updates views.
        if (getView() == null) return;

        Parcelable recycleState = null;
        if (gridView != null) {
            // State is saved before the adapters are replaced; if the album list has no layout
            // manager the exception leaves recycleState null, so the list scroll is simply not
            // restored.
            try {
                savedGridState = gridView.onSaveInstanceState();
                recycleState = albumRecycler.getLayoutManager().onSaveInstanceState();
            } catch (Exception e) {
				recycleState = null;
            }
        }
        albums = AppUtils.loadAlbums(activity);

        // The match is exact and case-sensitive. A found index is selected at the end of refresh(),
        // which overrides the restored album.
        int colorAlbumIndex = -1;
        if (albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                Album album = albums.get(i);
                if (album != null && album.name != null &&
                        album.name.equals("Colory")) {
                    colorAlbumIndex = i;
                    break;
                }
            }
        }

        if (selectedIds != null && !selectedIds.isEmpty()) {
            for (int i = 0; i < selectedIds.size(); ++i) {

                // Lấy vị trí i mỗi percent hỉnh ảnh ở danh sách vừa chọn để update lại
                // ảnh Colory mới lấy thêm
                Point itemPosition = findPositionById(selectedIds.get(i));
                if (itemPosition != null) {
                    // x is the album index and y the photo index, as built by findPositionById().
                    albums.get(itemPosition.x).photos.get(itemPosition.y).selectCount++;
                }
            }
        }

        // get the grid view
        gridView = (GridView) getView().findViewById(R.id.gridView);
        // Stays empty when there are no albums; otherwise it becomes the last album's photos as
        // the adapter's first items.
        List<Photo> currentList = new ArrayList<Photo>();

        if (albums != null) {
            if (albums.size() > 0)
                currentList = albums.get(albums.size() - 1).photos;

            // A new adapter replaces the one from the previous refresh() call.
            galleryAdapter = new GalleryAdapter(context, currentList, gridView);

            gridView.setAdapter(galleryAdapter);
            gridView.setOnItemClickListener(this);

            if (albums.size() > 0) {
                // Example: with 4 albums and selectedAlbum -1, index 0 is chosen; an earlier
                // choice of 5 with only 3 albums fails the size check below, and the grid keeps
                // the last album's photos.
                if (selectedAlbum < 0)
                    selectedAlbum = 0;

                if (albums.size() > selectedAlbum) {
                    galleryAdapter.items = albums.get(selectedAlbum).photos;
                    gridView.smoothScrollToPosition(INITIAL_INDEX);
                    showAlbumList = false;

                    spinnerText.setText(albums.get(selectedAlbum).name);
                    // -90 is the same collapsed-arrow rotation that hideAlbumList() sets.
                    spinnerArrow.setRotation(-90);
                    gridView.setVisibility(View.VISIBLE);
                }
            } else {
                // No albums: the grid is hidden and the empty view shows a GIF from the raw
                // resources, loaded by Glide.
                gridView.setVisibility(View.GONE);
                View emptyView = getView().findViewById(R.id.ll_gallery_empty);
                emptyView.setVisibility(View.VISIBLE);

                // load the empty-gallery animation into imvEmpty
                ImageView imvEmpty = (ImageView) getView().findViewById(R.id.imv_gallery_empty);
                Glide.with(this).asGif().load(R.raw.empty1).into(imvEmpty);
            }
        }

        // The album adapter lists the albums, or a fresh empty list when there are none; a tap on
        // an album selects it.
        albumAdapter = new AlbumAdapter(context, albums != null ? albums : new ArrayList<Album>(), null, new AlbumSelectListener(this));
        
        // The layout manager and adapter are reset on each call; requireContext() throws if the
        // fragment is no longer attached.
        albumRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        albumRecycler.setHasFixedSize(true);
        albumRecycler.setAdapter(albumAdapter);

        // The field outlives repeated refresh() calls, so the divider is added once rather than stacking
        // one more per call.
        if (null == dividerDecoration) {
            Context context = albumRecycler.getContext();
            dividerDecoration = new DividerDecoration(context, R.drawable.gallery_divider);
            dividerDecoration.padding = (int) getResources()
                    .getDimension(R.dimen.gallery_padding_list);
            albumRecycler.addItemDecoration(dividerDecoration);
        }

        // Each call installs a fresh toggle listener in place of the previous one.
        spinnerGroup.setOnClickListener(new ToggleClickListener(this));
        
        // The album list opens only on the first pass, before onPause() has recorded a position.
        if(savedScrollOffset==-1){
        	showAlbumList();
        }
        
        // get the exit state and pass it back to the grid
        if (!showAlbumList && albums != null &&
                selectedAlbum >= 0 && selectedAlbum < albums.size()) {
            // get the current display contents
            final List<Photo> thisMediaList = albums.get(selectedAlbum).photos;

            // pass them back to the grid view
            galleryAdapter.items = thisMediaList;

            // restore the previous scroll position
            if (null != gridView) {
                // Posted to the view's queue so the saved state is applied after this method
                // returns, once the grid has its new adapter.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != savedGridState) {
                            gridView.onRestoreInstanceState(savedGridState);
                        }
                    }
                });

                // The value is a first-visible position, passed as a number of positions to
                // scroll; 0 and -1 skip this scroll.
                if(savedScrollOffset>0)
                	gridView.smoothScrollByOffset(savedScrollOffset);
            }

            // The album list's scroll is restored only on this path, when an album is shown and
            // the list is closed.
            if(recycleState!=null && albumRecycler!=null){
            	albumRecycler.getLayoutManager().onRestoreInstanceState(recycleState);
            }
        }

        // Runs last, so the Colory album wins over the restored selection and over the list opened
        // above; selectAlbum() also collapses the list.
        if (colorAlbumIndex >= 0) {
            selectAlbum(colorAlbumIndex);
        }
    }

    /**
     * Removes the controller's fragment from its host with commitAllowingStateLoss(), which does
     * not throw if state was already saved; returns false on both paths.
     */
    public boolean onBackClicked() {
        if (null != callback) {
            GalleryController controller = (GalleryController) callback;
            FragmentTransaction transaction = GalleryHelper.beginTransaction(controller.host);
            transaction.remove(controller.fragment);
            transaction.commitAllowingStateLoss();
            return false;
        }
        return false;
    }

    /**
     * Scans every album except the last and returns (album, photo) indexes of the first photo with
     * this id, or null; with 3 albums only indexes 0 and 1 are searched. albums must be non-null.
     */
    public Point findPositionById(long id) {
        for (int i = 0; i < albums.size() - 1; ++i) {
            List<Photo> photos = albums.get(i).photos;
            for (int j = 0; j < photos.size(); ++j) {
                if (id == photos.get(j).id) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.fragment_gallery_chooser, container, false);

        backButtonView = fragmentView.findViewById(R.id.gallery_header_back_button);
        backButtonView.setOnClickListener(backClickListener);
        nextButton = (ImageButton) fragmentView.findViewById(R.id.gallery_next);
        countText = (TextView) fragmentView.findViewById(R.id.tv_count);
        spinnerGroup = (LinearLayout) fragmentView.findViewById(R.id.spinnerGroup);
        spinnerText = (TextView) fragmentView.findViewById(R.id.textSpinnerGroup);
        spinnerArrow = (ImageView) fragmentView.findViewById(R.id.imageSpinnerGroup);
        albumRecycler = (RecyclerView) fragmentView.findViewById(R.id.recyclerGroupAlbum);

        nextButton.setOnClickListener(backClickListener);
        countText.setOnClickListener(backClickListener);

        sponsorLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_gallery_sponsor);
        // Shows a banner in sponsorLayout on the main thread 500 ms after the view is created,
        // using the activity field set in onAttach().
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLauncher.showBannerFromConfig(activity, sponsorLayout, 3, false);
            }
        }, 500);

        return fragmentView;
    }
    
    // Spinner animation
    public final void hideAlbumList() {
        // Slides the list up by the action bar height while fading it, and sets it GONE only when
        // the animation ends, so getVisibility() reads VISIBLE during the slide.
        spinnerArrow.setRotation(-90);
        float destinationY = -getResources().getDimension(R.dimen.action_bar_height);
        albumRecycler.animate().translationY(destinationY).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        albumRecycler.setVisibility(View.GONE);
                    }
                });
                
    }

    /**
     * Swaps the grid to the album's photos, scrolls to the top, records the index and collapses
     * the list; index must be a valid position in albums.
     */
    public final void selectAlbum(int index) {
        galleryAdapter.items = albums.get(index).photos;
        galleryAdapter.notifyDataSetChanged();
        gridView.smoothScrollToPosition(INITIAL_INDEX);
        showAlbumList = false;
        selectedAlbum = index;

        hideAlbumList();
        spinnerText.setText(albums.get(index).name);


        gridView.setVisibility(View.VISIBLE);
    }

    public final void showAlbumList() {
        spinnerArrow.setRotation(0);
        albumRecycler.setVisibility(View.VISIBLE);
        // setListener(null) removes the hide listener, which would otherwise set the list GONE
        // when this show animation ends.
        albumRecycler.animate().translationY(0).alpha(1).setListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long rowId) {
        // In album-list mode only the data and selection change, and the list itself is not
        // collapsed; otherwise the position indexes the selected album's photoIds, and the editor
        // gets a media-store URI such as .../images/media/42 for id 42.
        if (showAlbumList) {
            // Switches the grid to 3 columns.
            gridView.setNumColumns(3);
            // show contents of the selected album
            galleryAdapter.items = albums.get(position).photos;
            galleryAdapter.notifyDataSetChanged();
            gridView.smoothScrollToPosition(INITIAL_INDEX);
            showAlbumList = false;
            selectedAlbum = position;
        } else {
            if (selectedAlbum >= 0 && selectedAlbum < albums.size()
                    && position >= 0 && position < albums.get(selectedAlbum).photoIds.size()) {
                long clickedId = albums.get(selectedAlbum).photoIds.get(position);
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(clickedId));

                AppUtils.openStickerEditor(activity, uri);
            }
        }
    }

    /**
     * Compares the clicked view's id, so taps on the next button and count text, which share this
     * listener, do nothing.
     */
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.gallery_header_back_button) {
                onBackClicked();
            }
        }
    }

    /**
     * Holds no methods; onBackClicked() casts the callback to GalleryController to reach its host
     * and fragment.
     */
    public interface GalleryCallback {
    }
}
