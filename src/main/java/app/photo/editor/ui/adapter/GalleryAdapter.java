package app.photo.editor.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.photo.editor.ui.model.Photo;

import java.util.List;

/**
 * Square photo cells for the gallery grid, each loaded from its MediaStore id. A photo picked
 * before shows its count.
 */
public class GalleryAdapter extends BaseAdapter {
    public final Context context;
    public final GridView gridView;
    public List<Photo> items;

    public GalleryAdapter(Context context, List<Photo> items, GridView gridView) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Photo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery_photo, parent, false);
        }
        // Cells are as high as the grid's columns are wide. The grid's own layout params stay, with
        // the flags it keeps on them.
        convertView.getLayoutParams().height = gridView.getColumnWidth();

        Photo photo = items.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imv_gallery_photo);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(photo.id));
        Glide.with(context).load(uri).centerCrop().into(imageView);

        TextView countView = (TextView) convertView.findViewById(R.id.tv_gallery_photo_count);
        if (photo.selectCount > 0) {
            countView.setText(String.valueOf(photo.selectCount));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
