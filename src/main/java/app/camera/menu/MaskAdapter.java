/*
 * Supplies RecyclerView rows for an array of preset masks. Each row is inflated from the mask menu
 * layout and shows the preset's thumbnail bitmap, or its icon resource if there is no thumbnail.
 * Each row also gets a click listener bound to its adapter position. Selection lives in the public
 * selectedPosition and previousPosition fields, which other code sets before notifying the changed
 * rows. Binding reads only selectedPosition, to show or hide each row's overlay.
 */
package app.camera.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;

import app.camera.overlay.MaskPresets.PresetMask;

public class MaskAdapter extends RecyclerView.Adapter {
    /**
     * -1 means no row is selected; no position equals it, so every overlay stays invisible.
     */
    public int selectedPosition = -1;
    public int previousPosition = -1;
    public PresetMask items[];
    public MaskCallback callback;

    // Receiver of clicks on the mask items
    public interface MaskCallback {
    }

    public static class MaskViewHolder extends RecyclerView.ViewHolder {
        public ImageMenuView menuView;
        public ImageView imageView;
        public ImageView overlayView;

        public MaskViewHolder(View itemView) {
            super(itemView);
            menuView = (ImageMenuView) itemView;
            imageView = itemView.findViewById(R.id.menu_image);
            overlayView = itemView.findViewById(R.id.overlay_capture);
        }
    }

    public MaskAdapter(PresetMask[] items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // items must be non-null; the array given to the constructor is used as is.
        return items.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_menu_mask, parent, false);
        return new MaskViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MaskViewHolder h = (MaskViewHolder) holder;
        PresetMask item = items[position];
        Context context = h.itemView.getContext();
        // The thumbnail wins. The icon is the fallback, and an iconResId of -1 sets nothing, so
        // the ImageView keeps whatever image a recycled row last showed.
        Bitmap iconBmp = item.getThumbnail(context);
        if (iconBmp != null) {
            h.imageView.setImageBitmap(iconBmp);
        } else {
            int iconResId = item.iconResId;
            if (iconResId != -1) {
                h.imageView.setImageResource(iconResId);
            }
        }
        // The listener captures the holder's adapter position at bind time, and clicks later index
        // items with it.
        h.menuView.setOnMenuClickedListener(new MaskItemClickListener(this, h.getAdapterPosition()));
        // Only the row whose position equals selectedPosition shows the overlay; every other row
        // is set invisible so recycled rows do not keep a stale highlight.
        h.overlayView.setVisibility((position == selectedPosition) ? View.VISIBLE : View.INVISIBLE);
    }
}
