/*
 * Binds each Album to a row inflated from item_album, filling the name and a Glide-loaded cover.
 * The adapter keeps the caller's list as given, so every bind and count reads that list as it is
 * at that moment. Taps are reported by the holder's position at the moment of the tap.
 */
package app.photo.editor.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.photo.editor.ui.model.Album;

import java.util.List;

/**
 * Rows of the drop-down list in the gallery header, one per album: its name and its first photo as
 * the cover. A tap on a row tells the listener the album's position.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    public final Context context;
    public final List<Album> items;
    public final AlbumListener listener;

    /**
     * extra is not used; GalleryFragment passes null.
     */
    public AlbumAdapter(Context context, List<Album> items, Object extra, AlbumListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the
        // RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Album album = items.get(position);
        holder.name.setText(album.name);
        if (!album.photos.isEmpty()) {
            // The cover URI is the external images content URI with the first photo's id appended;
            // id 42 gives …/images/media/42.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(album.photos.get(0).id));
            Glide.with(context).load(uri).centerCrop().into(holder.thumbnail);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // follows later moves. It can be -1 (RecyclerView.NO_POSITION) while the row is
                // unbound.
                listener.onAlbumSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imv_album_thumb);
            name = (TextView) itemView.findViewById(R.id.tv_album_name);
        }
    }

    /**
     * Receiver of album-list taps.
     */
    public interface AlbumListener {
        void onAlbumSelected(int position);
    }
}
