package app.camera.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.camera.overlay.MaskPresets;

/**
 * Renders the picture of a hashtag face (a user face mask stored through AppSettings) for the
 * mask menu and the preview, and holds the types that describe such a face.
 */
public class FaceRenderer {

    /**
     * Side, in pixels, of a face thumbnail in the mask menu.
     */
    public static int defaultSize = 128;

    /**
     * Decodes the face picture at path and fits it into size x size (size 0 keeps the picture's
     * own size), with margin pixels free on every side. The picture is mirrored when the mask
     * looks the other way than the side it was taken from. A thumbnail is a size x size square
     * with the picture centered. Returns null when the file cannot be decoded.
     */
    public static Bitmap renderFace(Context context, String path, int size, FaceSide side,
                                    FaceDirection direction, int margin, boolean thumbnail) {
        if (path == null) {
            return null;
        }
        Bitmap face = BitmapFactory.decodeFile(path);
        if (face == null) {
            return null;
        }
        int faceWidth = face.getWidth();
        int faceHeight = face.getHeight();
        float scale = 1f;
        if (size > 0) {
            scale = (float) Math.max(1, size - 2 * margin) / Math.max(faceWidth, faceHeight);
        }
        int width = Math.round(faceWidth * scale) + 2 * margin;
        int height = Math.round(faceHeight * scale) + 2 * margin;
        if (thumbnail && size > 0) {
            width = size;
            height = size;
        }
        boolean mirror = (side == FaceSide.LEFT && direction == FaceDirection.RIGHT)
                || (side == FaceSide.RIGHT && direction == FaceDirection.LEFT);

        // A mirrored picture lands left of 0 after the scale, so it moves one picture width
        // further.
        float left = (width - faceWidth * scale) / 2f;
        float top = (height - faceHeight * scale) / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(mirror ? -scale : scale, scale);
        matrix.postTranslate(mirror ? left + faceWidth * scale : left, top);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(face, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        face.recycle();
        return result;
    }

    /**
     * A hashtag face as stored by AppSettings (Gson). side and eyes may be missing after a load.
     */
    public static class FaceInfo {
        public int id;
        public String text;
        public String path;
        public FaceSide side;
        public EyeInfo eyes;
    }

    /**
     * The side the face picture was taken from.
     */
    public enum FaceSide {
        FRONT, LEFT, RIGHT;

        public static FaceSide getDefault() {
            return FRONT;
        }
    }

    /**
     * Eye positions in the face picture, normalized to its size.
     */
    public static class EyeInfo {
        public float mLeftEyeX;
        public float mRightEyeX;
        public float mEyeY;

        public static EyeInfo getDefault() {
            EyeInfo eyes = new EyeInfo();
            eyes.mLeftEyeX = MaskPresets.PresetMask.defaultEyes[0];
            eyes.mRightEyeX = MaskPresets.PresetMask.defaultEyes[1];
            eyes.mEyeY = MaskPresets.PresetMask.defaultEyes[2];
            return eyes;
        }
    }

    /**
     * Where a mask looks, from its eye positions.
     */
    public enum FaceDirection {
        NONE, LEFT, RIGHT, UP, DOWN
    }
}
