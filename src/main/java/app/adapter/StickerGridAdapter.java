/*
 * Binds each sticker entry of a list to a thumbnail cell and reports taps to an optional listener.
 * onBindViewHolder picks the image source in this order: a file path or an asset path, loaded by
 * Picasso at the grid item size; then the matching mask preset thumbnail for type 3; then a
 * drawable resource id. If none of these applies, the placeholder remains. The click handler looks
 * up the entry at tap time, and listener may stay null.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import app.camera.overlay.MaskPresets;
import app.model.StickerItem;
import app.sticker.StickerGalleryListener;

/**
 * Grid of sticker thumbnails of one sticker page. A tap reports the sticker to listener.
 */
public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.Holder> {
    public List<StickerItem> stickers;
    public StickerGalleryListener listener;
    private final Context context;

    public StickerGridAdapter(List<StickerItem> stickers, Context context) {
        this.stickers = stickers;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final StickerItem item = stickers.get(position);
        ImageView image = holder.image;
        // Recycled views may still have a Picasso load pending from an earlier item, so it is
        // cancelled first; otherwise a late result could overwrite this item's image.
        Picasso.get().cancelRequest(image);
        image.setImageResource(R.drawable.ic_sticker_placeholder);
        if (item.path != null || item.assetPath != null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_gllery_grid_item_image_size);
            RequestCreator request = item.path != null ? Picasso.get().load(new File(item.path))
                    : Picasso.get().load("file:///android_asset/" + item.assetPath);
            request.resize(size, size).centerInside().placeholder(R.drawable.ic_sticker_placeholder).into(image);
        } else if (item.type == 3) {
            // Sprite items show the thumbnail of their mask preset.
            for (MaskPresets.PresetMask preset : MaskPresets.presets) {
                // When no preset matches the id, the placeholder set above stays.
                if (preset.id == item.id) {
                    image.setImageBitmap(preset.getThumbnail(context));
                    break;
                }
            }
        } else if (item.resId != -1) {
            image.setImageResource(item.resId);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time because the bound position goes stale after
                // inserts or removals; NO_POSITION means the holder is being removed.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onStickerSelected(stickers.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imv_sticker_grid_item);
        }
    }
}
