package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.camera.filter.MaskItem;

/**
 * Static utilities shared by the menus: plain show and hide of a panel, the per-cell filter
 * item of a multi-filter layout, and the border band drawn on mask thumbnails.
 */
public class MenuUtils {

    /**
     * Makes the view VISIBLE. A null view is ignored.
     */
    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the view GONE. A null view is ignored.
     */
    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the filter item of one cell from a filter id.
     */
    public static MaskItem loadItem(Context context, int filterId) {
        return new MaskItem(context, filterId);
    }

    /**
     * Draws a band of the colour along the four edges of the bitmap, in place: bandWidth wide on
     * the left and right, bandHeight high at the top and bottom. The corners are covered once.
     */
    public static void drawBand(Bitmap bitmap, int bandWidth, int bandHeight, int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setColor(color);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, width, bandHeight, paint);
        canvas.drawRect(0, height - bandHeight, width, height, paint);
        canvas.drawRect(0, bandHeight, bandWidth, height - bandHeight, paint);
        canvas.drawRect(width - bandWidth, bandHeight, width, height - bandHeight, paint);
    }
}
