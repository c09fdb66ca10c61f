/*
 * Builds the catalog of face masks for the camera menu and produces their thumbnails. Each
 * PresetMask pairs a drawable sheet with eye anchor positions and a cell grid. getThumbnail
 * measures the sheet, picks a sample size, crops the first cell through decodeSampled, and caches
 * the result until it is recycled. FaceMask keeps the same interface for masks drawn by
 * FaceRenderer, and derives a facing direction and adjusted eye positions from its stored eye
 * coordinates. getAllMasks assembles the full list from presets and ExtraMaskSet.
 */
package app.camera.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import app.camera.masks.ExtraMaskSet;
import app.camera.menu.FaceRenderer;
import app.camera.menu.MenuItem;
import app.util.MenuUtils;

public class MaskPresets {

    /**
     * Shared no-overlay item with id 0. It returns its resource decoded in full and skips the
     * sampling, cropping and band drawing done in getThumbnail.
     */
    public final static PresetMask noMask = new PresetMask(0, R.drawable.ic_overlay_none, 0, 0, 0) {

        {
            decodeDirectly = true;
        }
    };

    public static PresetMask[] getAllMasks() {

        // The array is sized for one leading entry plus both arrays exactly, so the copy steps
        // below fill every slot with no gap and no overflow.
        PresetMask[] items = new PresetMask[1 + presets.length + ExtraMaskSet.masks.length];
        int count = 0;
        // A fresh no-overlay item with id -1 goes first; it is a new instance on each call, unlike
        // the shared noMask with id 0.
        items[count++] = new PresetMask(-1, R.drawable.ic_overlay_none, 0, 0, 0) {

            {
                decodeDirectly = true;
            }
        };

        // Extra masks are copied before the built-in presets, so the result is the id -1 item,
        // then ExtraMaskSet.masks, then presets.
        for (PresetMask item : ExtraMaskSet.masks) {
            items[count++] = item;
        }

        for (PresetMask item : presets) {
            items[count++] = item;
        }

        return items;
    }

    /**
     * A mask described by a drawable, normalized eye positions and the grid of cells the drawable
     * is split into. Its fields are public and are written directly by the constructors and by
     * FaceMask.
     */
    public static class PresetMask extends MenuItem {
        /**
         * Shared triples read by the type constructor, ordered as left eye x, right eye x, eye y.
         */
        public static final float[] defaultEyes = {0.4f, 0.6f, 0.5f};
        public static final float[] fallbackEyes = {0.38f, 0.59f, 0.85f};

        /**
         * Per-instance triples with the same order as defaultEyes, used by the type constructor
         * for types 1, 2, 200 and 300.
         */
        public final float[] presetSmall = {0.27f, 0.71f, -2.01f};

        public final float[] presetMedium = {0.34f, 0.65f, -1.1f};
        public final float[] presetNose = {0.34f, 0.59f, 2.3f};
        public final float[] presetHair = {0.37f, 0.65f, 0.34f};

        /**
         * When true, getThumbnail returns loadResource directly, with no caching, sampling or
         * band.
         */
        public boolean decodeDirectly;

        public float leftEyeX;
        public float rightEyeX;
        public float eyeY;
        /**
         * getThumbnail divides the measured width by cols to choose a sample size, and
         * decodeSampled crops one cell of width/cols by height/rows.
         */
        public int cols;
        public int rows;
        /**
         * Stored as given. It is not always cols times rows: in presets, id 121 has a 4 by 4 grid
         * with depth 14.
         */
        public int depth;
        /**
         * A value of -1 means no resource, and hasResource then reports false.
         */
        public int resId;
        /**
         * Any value other than -1 turns off the top-left cell crop in decodeSampled. It also
         * serves as the icon id when resId is -1.
         */
        public int sampleMode = -1;

        /**
         * Delegates with sampleMode -1 and, through the next overload, a 1 by 1 grid with depth 1.
         */
        public PresetMask(int id, int resId, float leftEyeXPercent, float rightEyeXPercent, float eyeY) {

            this(id, -1, resId, leftEyeXPercent, rightEyeXPercent, eyeY);
        }

        /**
         * Sets a grid while keeping sampleMode at -1, so decodeSampled crops the first cell.
         */
        public PresetMask(int id, int resId, float leftEyeXPercent, float rightEyeXPercent, float eyeY, int cols, int rows, int depth) {

            this(id, -1, resId, leftEyeXPercent, rightEyeXPercent, eyeY, cols, rows, depth);
        }

        public PresetMask(int id, int sampleMode, int resId, float leftEyeXPercent, float rightEyeXPercent, float eyeY) {

            this(id, sampleMode, resId, leftEyeXPercent, rightEyeXPercent, eyeY, 1, 1, 1);
        }

        public PresetMask(int id, int sampleMode, int resId, float leftEyeXPercent, float rightEyeXPercent, float eyeY, int cols, int rows, int depth) {

            // The icon id given to MenuItem is resId if set and sampleMode otherwise. For example,
            // resId -1 with sampleMode 7 gives icon id 7.
            super(id, resId != -1 ? resId : (sampleMode != -1 ? sampleMode : -1));
            this.resId = resId;

            leftEyeX = leftEyeXPercent;
            rightEyeX = rightEyeXPercent;
            this.eyeY = eyeY;
            this.cols = cols;
            this.rows = rows;
            this.depth = depth;
            this.sampleMode = sampleMode;
        }

        /**
         * Leaves the fields without initializers at Java defaults, so cols and rows are 0 and
         * resId is 0 rather than -1; sampleMode still starts at -1.
         */
        public PresetMask() {
        }

        /**
         * positionSet is assigned after the delegated constructors finish, so the false from its
         * field initializer does not overwrite it.
         */
        public PresetMask(int id, int resId, float leftEyeXPercent, float rightEyeXPercent, float eyeY, boolean positionSet) {

            this(id, -1, resId, leftEyeXPercent, rightEyeXPercent, eyeY);
            this.positionSet = positionSet;
        }

        public boolean hasResource() {
            return resId != -1;
        }

        public boolean positionSet = false;

        /**
         * Builds a 1 by 1 mask whose eye positions come from a triple chosen by type: 1
         * presetSmall, 2 presetMedium, 100 defaultEyes, 200 presetNose, 300 presetHair, 400
         * fallbackEyes. The instance triples are already filled because field initializers run
         * inside the delegated constructor chain.
         */
        public PresetMask(int id, int resId, int type) {

            this(id, resId, 0, 0, 0);

            if (type == 1) {
                leftEyeX = presetSmall[0];
                rightEyeX = presetSmall[1];
                eyeY = presetSmall[2];
            } else if (type == 2) {
                leftEyeX = presetMedium[0];
                rightEyeX = presetMedium[1];
                eyeY = presetMedium[2];
            } else if (type == 100) {
                leftEyeX = defaultEyes[0];
                rightEyeX = defaultEyes[1];
                eyeY = defaultEyes[2];
            } else if (type == 200) {
                leftEyeX = presetNose[0];
                rightEyeX = presetNose[1];
                eyeY = presetNose[2];
            } else if (type == 300) {
                leftEyeX = presetHair[0];
                rightEyeX = presetHair[1];
                eyeY = presetHair[2];
            } else if (type == 400) {
                leftEyeX = fallbackEyes[0];
                rightEyeX = fallbackEyes[1];
                eyeY = fallbackEyes[2];
            }
            // Set for every type, including an unmatched one, which leaves all three eye values at
            // 0.
            positionSet = true;
        }

        /**
         * Holds the last sampled thumbnail; getThumbnail rebuilds it when it is null or has been
         * recycled.
         */
        public Bitmap cachedBitmap;

        @Override
        public Bitmap getThumbnail(Context context) {

            if (decodeDirectly) {
                return loadResource(context);
            } else {
                // A null decode is stored as is, so the next call tries again.
                if (cachedBitmap == null || cachedBitmap.isRecycled()) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode only measures the drawable, so the sample size is chosen
                    // before any pixels are allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(context.getResources(), iconResId, options);

                    // The sample size follows the integer width of one column. For example, 1536
                    // pixels over 3 columns gives 512 and a sample size of 4, 900 over 3 gives 300
                    // and a size of 2, and anything under 256 per column decodes at full size.
                    if (options.outWidth / cols >= 512) {
                        options.inSampleSize = 4;
                    } else if (options.outWidth / cols >= 256) {
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = 1;
                    }

                    options.inJustDecodeBounds = false;
                    // Mutable because decodeSampled hands the bitmap to MenuUtils.drawBand.
                    options.inMutable = true;

                    cachedBitmap = decodeSampled(context, options);
                }
                return cachedBitmap;
            }
        }

        /**
         * Decodes resId at full size with default options; unlike getThumbnail, it neither caches
         * nor crops.
         */
        public Bitmap loadResource(Context context) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }

        /**
         * The factor is ignored here and the stored value is returned; FaceMask overrides these
         * getters to scale by it.
         */
        public float getEyeY(int factor) {
            return eyeY;
        }

        public float getLeftEyeX(int factor) {
            return leftEyeX;
        }

        public float getRightEyeX(int factor) {
            return rightEyeX;
        }

        /**
         * Decodes iconResId with the prepared options. A null decode is returned unchanged, with
         * no crop and no band.
         */
        public final Bitmap decodeSampled(Context context, BitmapFactory.Options options) {

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResId, options);

            if (bitmap != null) {

                if (sampleMode == -1) {
                    // Only multi-cell sheets are cropped. The full bitmap is replaced by its
                    // top-left cell and then recycled, so the two are not both kept; a 3 by 1 grid
                    // decoded at 600 by 200 yields 200 by 200.
                    if (cols*rows > 1) {
                        // Crop to the top-left cell of the grid
                        Bitmap sample = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / cols, bitmap.getHeight() / rows);
                        bitmap.recycle();
                        bitmap = sample;
                    }
                }

                // Every thumbnail gets a 3 pixel band in this color, except mask id 106, which
                // switches to a darker color and a 5 pixel band.
                int bandColor = 0x8F9F9F9F;
                int bandSize = 3;

                if (id == 106) {
                    bandColor = 0x8F000000;
                    bandSize = 5;
                }

                // Add band
                MenuUtils.drawBand(bitmap, bandSize, bandSize, bandColor);

            }

            return bitmap;
        }
    }

    /**
     * A mask whose image FaceRenderer draws from faceInfo.path instead of a drawable. It copies
     * its eye coordinates from faceInfo and derives its direction and scaled eye positions from
     * them.
     */
    public static class FaceMask extends PresetMask {

        public FaceRenderer.FaceInfo faceInfo;

        public FaceMask(FaceRenderer.FaceInfo faceInfo) {
            // resId is -1 here, so the inherited hasResource would always be false; the override
            // below checks the path instead.
            super(faceInfo.id, -1, 0, 0, 0);
            this.faceInfo = faceInfo;

            leftEyeX = faceInfo.eyes.mLeftEyeX;
            rightEyeX = faceInfo.eyes.mRightEyeX;
            eyeY = faceInfo.eyes.mEyeY;
        }

        @Override
        public boolean hasResource() {
            return faceInfo.path != null && faceInfo.path.length() > 0;
        }

        /**
         * Renders at FaceRenderer.defaultSize, while loadResource below passes 0 as the size and
         * false as the last argument; neither caches.
         */
        @Override
        public Bitmap getThumbnail(Context context) {
            return FaceRenderer.renderFace(context, faceInfo.path, FaceRenderer.defaultSize, faceInfo.side, getDirection(), 10, true);
        }

        @Override
        public Bitmap loadResource(Context context) {
            return FaceRenderer.renderFace(context, faceInfo.path, 0, faceInfo.side, getDirection(), 10, false);
        }

        /**
         * Each eye getter maps its value through scaleEye, so positions move toward or away from
         * 0.5 depending on factor.
         */
        @Override
        public float getEyeY(int factor) {
            return scaleEye(eyeY, factor);
        }

        @Override
        public float getLeftEyeX(int factor) {
            float x = leftEyeX;
            // A right eye x below 0.2 or a left eye x above 0.8 marks a face turned to one side.
            // Both eye getters use the same test, so the two eyes shift together by edgeShift,
            // matching the LEFT and RIGHT cases of getDirection.
            if (rightEyeX < 0.2f) {
                x -= edgeShift(factor);
            } else if (leftEyeX > 0.8f) {
                x += edgeShift(factor);
            }
            return scaleEye(x, factor);
        }

        @Override
        public float getRightEyeX(int factor) {
            float x = rightEyeX;
            if (rightEyeX < 0.2f) {
                x -= edgeShift(factor);
            } else if (leftEyeX > 0.8f) {
                x += edgeShift(factor);
            }
            return scaleEye(x, factor);
        }

        /**
         * Rescales a coordinate about the center 0.5 by defaultSize over factor. If factor is
         * twice defaultSize, 0.7 becomes 0.6; a factor of 0 yields an infinite or NaN float.
         */
        public final float scaleEye(float x, int factor) {
            return 0.5f + (x - 0.5f) * FaceRenderer.defaultSize / factor;
        }

        /**
         * The horizontal tests come first, so a turned face whose eyeY is also beyond 1 or -1
         * reports LEFT or RIGHT, never UP or DOWN.
         */
        public FaceRenderer.FaceDirection getDirection() {

            FaceRenderer.FaceDirection dir = FaceRenderer.FaceDirection.NONE;
            if (rightEyeX < 0.2f) {
                dir = FaceRenderer.FaceDirection.LEFT;
            } else if (leftEyeX > 0.8f) {
                dir = FaceRenderer.FaceDirection.RIGHT;
            } else if (eyeY > 1f) {
                dir = FaceRenderer.FaceDirection.UP;
            } else if (eyeY < -1f) {
                dir = FaceRenderer.FaceDirection.DOWN;
            }
            return dir;
        }

        /**
         * The float cast keeps the division fractional. The shift grows with factor: 0.7 when
         * factor equals defaultSize, 0.35 at half that.
         */
        public final float edgeShift(int factor) {
            return (float) factor / FaceRenderer.defaultSize * 0.7F;
        }
    }

    /**
     * Each entry gives id, drawable, left eye x, right eye x and eye y, plus cols, rows and depth
     * where present; entries without a grid use the 1 by 1 overload and are not cropped. Eye y may
     * lie outside 0 to 1, as with 2.158 or -0.629, and array order, not id, sets the order
     * getAllMasks returns.
     */
    public final static PresetMask[] presets = {

        new PresetMask(103, R.drawable.mask_animal_rabbit_03, 0.370f, 0.630f, 0.50f + 0.50f * 1.00f,  3, 3, 9),

        new PresetMask(104, R.drawable.mask_animal_rabbit_01, 0.370f, 0.630f, 0.63f,  3, 3, 9),
        new PresetMask(105, R.drawable.mask_animal_rabbit_02, 0.370f, 0.630f, 0.63f,  3, 3, 9),

        new PresetMask(100, R.drawable.mask_animal_cat_01, 0.370f, 0.630f, 0.63f, 3, 3, 9),
        new PresetMask(101, R.drawable.mask_animal_cat_02, 0.370f, 0.630f, 0.63f, 3, 3, 9),

        new PresetMask(102, R.drawable.mask_animal_dog_03, 0.370f, 0.630f, 0.63f, 3, 3, 9),

        new PresetMask(106, R.drawable.mask_animal_cat_03, 0.390f, 0.610f, 0.55f, 3, 3, 9),

        new PresetMask(107, R.drawable.mask_animal_bear_01, 0.370f, 0.630f, 0.63f, 3, 3, 9),

        new PresetMask(108, R.drawable.mask_animal_fox_01, 0.390f, 0.610f, 0.60f, 3, 3, 9),

        new PresetMask(109, R.drawable.mask_animal_01, 0.400f, 0.600f, 0.50f, 3, 1, 3),
        new PresetMask(110, R.drawable.mask_animal_02, 0.400f, 0.600f, 0.50f, 3, 1, 3),
        new PresetMask(111, R.drawable.mask_animal_03, 0.400f, 0.600f, 0.50f, 3, 1, 3),
        new PresetMask(112, R.drawable.mask_animal_06, 0.390f, 0.610f, 0.57f, 3, 1, 3),
        new PresetMask(113, R.drawable.mask_animal_07, 0.400f, 0.600f, 0.50f, 3, 1, 3),
        new PresetMask(114, R.drawable.mask_animal_10, 0.390f, 0.610f, 0.57f, 3, 1, 3),

        new PresetMask(115, R.drawable.mask_animal_cat_04, 0.360f, 0.640f, 0.60f, 3, 3, 9),
        new PresetMask(116, R.drawable.mask_animal_cat_05, 0.320f, 0.680f, 0.88f, 3, 3, 9),
        new PresetMask(117, R.drawable.mask_animal_cat_06, 0.320f, 0.680f, 0.88f, 3, 3, 9),

        new PresetMask(118, R.drawable.mask_animal_mouse, 0.360f, 0.640f, 0.55f, 3, 3, 9),

        new PresetMask(119, R.drawable.mask_animal_pig, 0.360f, 0.640f, 0.55f, 3, 3, 9),

        new PresetMask(120, R.drawable.mask_animal_rabbit_04, 0.340f, 0.660f, 0.50f + 0.50f * 1.00f, 3, 3, 9),


        new PresetMask(121, R.drawable.mask_new_mouse, 0.350f, 0.650f, 0.70f, 4, 4, 14),
        new PresetMask(122, R.drawable.mask_new_rabit, 0.360f, 0.640f, 0.85f, 4, 4, 13),
        new PresetMask(123, R.drawable.mask_new_cow, 0.350f, 0.650f, 0.50f, 5, 4, 18),
        new PresetMask(124, R.drawable.mask_new_cat, 0.320f, 0.680f, 0.65f, 5, 5, 25),

        new PresetMask(127, R.drawable.mask_face_03, 0.415f, 0.585f, 0.660f, 3, 1, 3),

        new PresetMask(128, R.drawable.mask_animal_04, 0.330f, 0.670f, 0.50f, 3, 1, 3),
        new PresetMask(129, R.drawable.mask_animal_11, 0.330f, 0.670f, 0.50f, 3, 1, 3),

        new PresetMask(130, R.drawable.mask_face_04, 0.405f, 0.625f, 0.490f, 3, 1, 3),

        new PresetMask(125, R.drawable.mask_face_01, 0.410f, 0.620f, 0.700f, 3, 1, 3),
        new PresetMask(126, R.drawable.mask_face_02, 0.415f, 0.585f, 0.720f, 3, 1, 3),

        new PresetMask(200, R.drawable.mask_cat_nose_01, 0.390f, 0.610f, 0.67f, 3, 3, 9),
        new PresetMask(201, R.drawable.mask_cat_nose_02, 0.390f, 0.610f, 0.45f, 3, 3, 9),
        new PresetMask(202, R.drawable.mask_cat_nose_03, 0.390f, 0.610f, 0.45f, 3, 3, 9),

        new PresetMask(203, R.drawable.mask_ribbon_01, 0.370f, 0.630f, 0.63f, 3, 3, 9),

        new PresetMask(700, R.drawable.a42, 0.32f, 0.719f, -0.629f, 5, 1, 2),

        new PresetMask(701, R.drawable.a20, 0.33f, 0.659f, 0.200f, 5, 1, 2),

        new PresetMask(702, R.drawable.mask_cheek, 0.380f, 0.620f, 0.40f, 3, 3, 9),

        new PresetMask(301, R.drawable.a4, 0.44f, 0.61f, 0.520f, 3, 7, 21),

        new PresetMask(400, R.drawable.a24, 0.33f, 0.63f, 2.158f, 5, 6, 30),

        new PresetMask(401, R.drawable.a37, 0.25f, 0.669f, 3.328f, 5, 6, 30),

        new PresetMask(500, R.drawable.mask_hair_01, 0.41f, 0.59f, 0.57f, 3, 1, 3),

        new PresetMask(600, R.drawable.mask_animal_heart_04, 0.370f, 0.630f, 0.63f, 3, 3, 9),

        new PresetMask(601, R.drawable.mask_eye_mozaic, 0.350f, 0.650f, 0.45f, 3, 3, 9),

        new PresetMask(602, R.drawable.mask_black_ear_01, 0.390f, 0.610f, 0.55f, 3, 3, 9),

        new PresetMask(603, R.drawable.mask_sunflower_01, 0.370f, 0.630f, 0.63f, 3, 3, 9),

        new PresetMask(801, R.drawable.a28, 0.350f, 0.669f, 0.64f, 5, 10, 48),
        new PresetMask(802, R.drawable.a31, 0.34f, 0.729f, 0.469f, 5, 3, 15),
        new PresetMask(803, R.drawable.a40, 0.30f, 0.669f, 0.689f, 5, 4, 20),

            new PresetMask(804, R.drawable.mask_sunglass_crowes, 0.385f, 0.615f, 0.46f),
            new PresetMask(805, R.drawable.mask_sunglass_jezebel, 0.385f, 0.615f, 0.46f),
            new PresetMask(806, R.drawable.mask_sunglass_trex, 0.385f, 0.615f, 0.46f),
            new PresetMask(807, R.drawable.mask_sunglass_zephyr, 0.385f, 0.615f, 0.46f),
            new PresetMask(808, R.drawable.mask_sunglass_stones, 0.385f, 0.615f, 0.46f),
            new PresetMask(809, R.drawable.mask_sunglass_jimmy, 0.385f, 0.615f, 0.46f),
            new PresetMask(810, R.drawable.mask_sunglass_dreamlover, 0.385f, 0.615f, 0.46f),
            new PresetMask(811, R.drawable.mask_sunglass_misskitten, 0.385f, 0.615f, 0.46f),
            new PresetMask(812, R.drawable.mask_sunglass_05, 0.33f, 0.67f, 0.50f, 3, 1, 3),
            new PresetMask(813, R.drawable.mask_sunglass_06, 0.33f, 0.67f, 0.50f, 3, 1, 3),
            new PresetMask(814, R.drawable.mask_sunglass_dreamlover2, 0.385f, 0.615f, 0.46f),
            new PresetMask(815, R.drawable.mask_sunglass_misskitten2, 0.385f, 0.615f, 0.46f),
            new PresetMask(816, R.drawable.mask_sunglass_stones2, 0.385f, 0.615f, 0.46f),
            new PresetMask(817, R.drawable.mask_sunglass_07, 0.33f, 0.67f, 0.50f, 3, 1, 3),

            new PresetMask(818, R.drawable.mask_sunglass_01, 0.33f, 0.67f, 0.50f, 3, 1, 3),
            new PresetMask(819, R.drawable.mask_sunglass_03, 0.33f, 0.67f, 0.50f, 3, 1, 3)
    };
}
