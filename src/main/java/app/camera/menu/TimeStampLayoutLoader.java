package app.camera.menu;

import android.content.Context;
import android.content.res.Resources;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Loads the time stamp layouts from resources: one date pattern per layout, with an optional
 * caption drawn above the date. The position of a layout in the list plus one is the value kept
 * under app_pref_time_stamp_selected.
 */
public class TimeStampLayoutLoader {

    /**
     * One stamp layout. text is the caption, or null when the layout shows only the date.
     */
    public static class Layout {
        public final String format;
        public final String text;

        public Layout(String format, String text) {
            this.format = format;
            this.text = text;
        }

        public boolean hasText() {
            return text != null;
        }

        /**
         * The stamp lines for the given time: the caption first when there is one.
         */
        public String[] getLines(Date time) {
            String date = new SimpleDateFormat(format, Locale.getDefault()).format(time);
            return hasText() ? new String[]{text, date} : new String[]{date};
        }
    }

    /**
     * Returns a new list on every call. The two arrays are read in step; an empty caption means
     * none.
     */
    public static ArrayList<Layout> loadLayouts(Context context) {
        Resources res = context.getResources();
        String[] formats = res.getStringArray(R.array.time_stamp_formats);
        String[] texts = res.getStringArray(R.array.time_stamp_texts);
        ArrayList<Layout> layouts = new ArrayList<Layout>();
        for (int i = 0; i < formats.length; i++) {
            String text = texts[i].length() > 0 ? texts[i] : null;
            layouts.add(new Layout(formats[i], text));
        }
        return layouts;
    }
}
