package com.sellatia.camera.main.ui.submenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.menu.MenuItem;

/**
 * One entry of a menu strip: shows a MenuItem's thumbnail or icon (menu_image) and label
 * (menu_label, when the layout has one), a "new" badge and a favourite mark. A click goes to the
 * OnMenuClickedListener; with a favourite listener set, a long press toggles the favourite mark.
 */
public class ImageMenuView extends FrameLayout {

    public interface OnMenuClickedListener {
        void onMenuClicked(ImageMenuView view, MenuItem item);
    }

    /**
     * log is true for a user action. Returning false refuses the change.
     */
    public interface OnFavoriteChangeListener {
        boolean onFavoriteChanged(ImageMenuView menu, boolean favorite, boolean log);
    }

    /**
     * The per-item action overlay (overlay_capture), when the layout has one.
     */
    public View actionView;
    /**
     * The "new" badge.
     */
    public final View newItemView;

    private final TextView favoriteMark;
    private MenuItem item;
    private boolean favorite;
    private OnMenuClickedListener menuClickedListener;
    private OnFavoriteChangeListener favoriteChangeListener;

    public ImageMenuView(Context context) {
        this(context, null);
    }

    public ImageMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView badge = new TextView(context);
        badge.setText(R.string.menu_new_badge);
        badge.setTextSize(9);
        badge.setTextColor(0xFFFFFFFF);
        badge.setBackgroundColor(0xFFE04040);
        badge.setVisibility(GONE);
        addView(badge, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        newItemView = badge;

        favoriteMark = new TextView(context);
        favoriteMark.setText(R.string.menu_favorite_mark);
        favoriteMark.setTextColor(0xFFFFD040);
        favoriteMark.setVisibility(GONE);
        addView(favoriteMark, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /**
     * The badge and the mark are created first, so they are moved above the inflated children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionView = findViewById(R.id.overlay_capture);
        bringChildToFront(newItemView);
        bringChildToFront(favoriteMark);
    }

    public MenuItem getItem() {
        return item;
    }

    /**
     * Shows the item's thumbnail, else its icon (iconResId above 0), and its label. A layout
     * without menu_image gets one.
     */
    public void setItem(MenuItem item) {
        this.item = item;
        ImageView image = (ImageView) findViewById(R.id.menu_image);
        if (image == null) {
            image = new ImageView(getContext());
            image.setId(R.id.menu_image);
            addView(image, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        TextView label = (TextView) findViewById(R.id.menu_label);
        Bitmap thumbnail = item.getThumbnail(getContext());
        if (thumbnail != null) {
            image.setImageBitmap(thumbnail);
        } else if (item.iconResId > 0) {
            image.setImageResource(item.iconResId);
        } else {
            image.setImageDrawable(null);
        }
        if (label != null) {
            label.setText(item.getLabel(getContext()));
        }
    }

    public void setOnMenuClickedListener(OnMenuClickedListener listener) {
        menuClickedListener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClickedListener.onMenuClicked(ImageMenuView.this, item);
            }
        });
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangeListener listener) {
        favoriteChangeListener = listener;
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                changeFavorite(!favorite, true);
                return true;
            }
        });
    }

    /**
     * Sets the favourite state as a program change (log false). The listener may refuse it.
     */
    public void setFavorite(boolean favorite) {
        changeFavorite(favorite, false);
    }

    private void changeFavorite(boolean favorite, boolean log) {
        if (favoriteChangeListener != null
                && !favoriteChangeListener.onFavoriteChanged(this, favorite, log)) {
            return;
        }
        setFavoriteVisibility(favorite);
    }

    /**
     * Sets the mark only, without telling anyone.
     */
    public void setFavoriteVisibility(boolean visible) {
        favorite = visible;
        favoriteMark.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNewItemVisible(boolean visible) {
        newItemView.setVisibility(visible ? VISIBLE : GONE);
    }
}
