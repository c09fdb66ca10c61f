package app.photo.editor.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.photo.editor.ui.model.Photo;

import java.util.List;

/**
 * Rows of the drop-down list in the gallery header, one thumbnail per photo it is given
 * (GalleryFragment gives it the all-photos album).
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    public final Context context;
    public final List<Photo> items;

    /**
     * extra is not used; GalleryFragment passes null. listener declares no events.
     */
    public AlbumAdapter(Context context, List<Photo> items, Object extra, AlbumListener listener) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(items.get(position).id));
        Glide.with(context).load(uri).centerCrop().into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imv_album_thumb);
        }
    }

    /**
     * Receiver of album-list events; it declares none.
     */
    public interface AlbumListener {
    }
}
