/*
 * Sticker editor screen: onCreate decodes the photo capped in size and turned upright, shows it in
 * pipView through pipMatrix, and adds a sticker fragment whose picks arrive in onStickerSelected,
 * which loads the sticker bitmap into a StickerImageView sharing that matrix. Option buttons open
 * panels through listener objects handed this activity; hideAllOptions applies any eraser or skew
 * overlay to the sticker and removes it, while onBackPressed removes the overlays first so they
 * are dropped. AnimationController zooms pipMatrix with three animators, and resetZoom snaps it
 * back to fitMatrix, which is rebuilt whenever pipView changes size. createResultBitmap draws the
 * sticker onto a copy of the photo; SaveHandler writes a bitmap as a JPEG, ScannerConnection has
 * it scanned, and a RESULT_OK from SaveActivity finishes this activity.
 */
package com.sellatia.camera.photoeditor.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ads.loader.AdLauncher;
import app.model.StickerItem;
import app.photo.lib.camera.exif.ExifReader;
import app.photoeditor.sticker.listener.AcceptStickerClickListener;
import app.photoeditor.sticker.listener.ApplyClickListener;
import app.photoeditor.sticker.listener.BackPressClickListener;
import app.photoeditor.sticker.listener.BlurOptionClickListener;
import app.photoeditor.sticker.listener.ChildViewChangeListener;
import app.photoeditor.sticker.listener.ConfirmClickListener;
import app.photoeditor.sticker.listener.DoneClickListener;
import app.photoeditor.sticker.listener.EraserHardnessSeekListener;
import app.photoeditor.sticker.listener.EraserModeClickListener;
import app.photoeditor.sticker.listener.EraserSizeSeekListener;
import app.photoeditor.sticker.listener.EraserStartClickListener;
import app.photoeditor.sticker.listener.FinishClickListener;
import app.photoeditor.sticker.listener.MediaScanListener;
import app.photoeditor.sticker.listener.OpacityOptionClickListener;
import app.photoeditor.sticker.listener.OptionColorClickListener;
import app.photoeditor.sticker.listener.ResetStickerClickListener;
import app.photoeditor.sticker.listener.RotateOptionClickListener;
import app.photoeditor.sticker.listener.SaveResultCallback;
import app.photoeditor.sticker.listener.ScaleAnimationEndAdapter;
import app.photoeditor.sticker.listener.ScaleAnimationUpdater;
import app.photoeditor.sticker.listener.TranslateXAnimationEndAdapter;
import app.photoeditor.sticker.listener.TranslateXAnimationUpdater;
import app.photoeditor.sticker.listener.TranslateYAnimationEndAdapter;
import app.photoeditor.sticker.listener.TranslateYAnimationUpdater;
import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import app.photoeditor.sticker.ui.edit.view.EraserView;
import app.photoeditor.sticker.ui.edit.view.widget.EraserStickerView;
import app.photoeditor.sticker.ui.edit.view.widget.StickerImageView;
import app.sticker.StickerFrameHost;
import app.sticker.StickerGalleryListener;
import app.sticker.frame.StickerFrameFragment;

/**
 * Sticker editor. Shows the photo named by the extras "path" and "orientation" (an EXIF
 * orientation), puts the sticker picked in the sticker tabs on it and edits that sticker: opacity,
 * blur, rotation, colour, eraser (with undo and redo) and skew. Apply saves the photo with its
 * sticker and opens SaveActivity.
 */
public class StickerActivity extends FragmentActivity implements StickerFrameHost, StickerGalleryListener {
    /** Request code of SaveActivity, started by SaveResultCallback. */
    public static final int REQUEST_CODE = 1609;

    /** Colours of the colour panel; 0 gives the sticker its own colours back. */
    private static final int[] STICKER_COLORS = {0, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFFFFFFFF, 0xFF000000};
    /**
     * Cap for decodeFile; since it only halves, a 4000x3000 photo passes 4000 > 2048 at sample 1
     * and stops at sample 2, giving about 2000x1500, so a result can be anywhere between half the
     * cap and the cap.
     */
    private static final int MAX_PHOTO_SIDE = 2048;
    /**
     * Only stickers read from a file path get this cap; asset and resource stickers are decoded at
     * full size.
     */
    private static final int MAX_STICKER_SIDE = 1024;

    public ActivityHolder activityHolder;
    public StickerImageView stickerImageView;
    /** Sticker alpha to go back to when the opacity panel is left with back. */
    public int savedAlpha = 255;
    /**
     * Non-null only while the eraser overlay exists; hideAllOptions and onBackPressed test it to
     * decide whether to copy its bitmap and alpha, and removeOverlays sets it back to null.
     */
    public EraserView eraserView;
    public EraserStickerView eraserStickerView;
    /** The sticker item on the photo. */
    public StickerItem stickerItem;
    /** Photo pixels to pipView; zoomed while erasing. */
    public final Matrix pipMatrix = new Matrix();
    public ImageView pipView;
    /**
     * Mirrors the eraser's undo and redo availability onto the header buttons.
     */
    public final EraserView.UndoRedoStageChangeListener undoRedoListener = new EraserView.UndoRedoStageChangeListener() {
        @Override
        public void onUndoRedoStageChanged(boolean canUndo, boolean canRedo) {
            buttonUndo.setEnabled(canUndo);
            buttonRedo.setEnabled(canRedo);
        }
    };
    public FrameLayout flEraserSticker;
    public LinearLayout llOptionBlur;
    public LinearLayout llOptionColor;
    public LinearLayout llOptionEraser;
    public LinearLayout llOptionRotate;
    public LinearLayout llOptionSkew;
    public LinearLayout llOptionTransparent;
    public SeekBar sbBlur;
    public SeekBar skbStickerOpacity;
    public SeekBar seekBarSize;
    public SeekBar seekBarHardness;
    public View buttonDone;
    public View buttonCancel;
    public View buttonUndo;
    public View buttonRedo;
    public View applyHeader;

    /**
     * Built in onCreate after the layout is inflated, as it takes this activity and resetZoom
     * relies on it.
     */
    private AnimationController animationController;
    private Bitmap photo;
    /**
     * Maps the whole photo into pipView, centred with its aspect kept; recomputed on each size
     * change and restored by resetZoom.
     */
    private final Matrix fitMatrix = new Matrix();
    private View llStickerOptions;
    private SeekBar sbRotate;
    /**
     * The seven buttons locked while erasing; apply is among them, so no save starts during an
     * erase.
     */
    private View[] actionButtons;

    /** Applies the opacity, blur and rotation seek bars to the sticker as the user drags them. */
    private final SeekBar.OnSeekBarChangeListener optionSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic changes, such as setProgress(0) in onStickerSelected, come with
            // fromUser false and are skipped, so resetting a bar does not alter the sticker.
            if (!fromUser) {
                return;
            }
            if (seekBar == skbStickerOpacity) {
                stickerImageView.setBitmapAlpha(progress);
            } else if (seekBar == sbBlur) {
                // 0-100 maps back to a radius of 0-25.
                if (progress / 4 != stickerImageView.getBlurSticker()) {
                    // Integer division groups four progress steps per radius: 53 gives 13, and
                    // moving to 54 or 55 keeps 13, so the blur is only redone when the radius
                    // actually changes.
                    stickerImageView.setBlurSticker(progress / 4);
                }
            } else if (seekBar == sbRotate) {
                // The raw progress value is handed over as the rotation.
                stickerImageView.setStickerRotation(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The photo is decoded before any layout is inflated, so a missing path or undecodable
        // file ends the screen before anything is built.
        photo = loadPhoto(intent.getStringExtra("path"), intent.getIntExtra("orientation", ExifInterface.ORIENTATION_UNDEFINED));
        if (photo == null) {
            Toast.makeText(this, R.string.sticker_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            // finish does not stop onCreate, so this return is needed to keep the view setup from
            // running without a photo.
            return;
        }
        setContentView(R.layout.activity_sticker);
        activityHolder = new ActivityHolder(this);
        animationController = new AnimationController(this);

        applyHeader = findViewById(R.id.ll_sticker_header);
        buttonCancel = findViewById(R.id.btn_sticker_cancel);
        buttonUndo = findViewById(R.id.btn_sticker_undo);
        buttonRedo = findViewById(R.id.btn_sticker_redo);
        buttonDone = findViewById(R.id.btn_sticker_done);
        View buttonApply = findViewById(R.id.btn_sticker_apply);
        pipView = (ImageView) findViewById(R.id.imv_sticker_photo);
        flEraserSticker = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        llStickerOptions = findViewById(R.id.ll_sticker_options);
        llOptionTransparent = (LinearLayout) findViewById(R.id.ll_option_transparent);
        llOptionBlur = (LinearLayout) findViewById(R.id.ll_option_blur);
        llOptionRotate = (LinearLayout) findViewById(R.id.ll_option_rotate);
        llOptionColor = (LinearLayout) findViewById(R.id.ll_option_color);
        llOptionEraser = (LinearLayout) findViewById(R.id.ll_option_eraser);
        llOptionSkew = (LinearLayout) findViewById(R.id.ll_option_skew);
        skbStickerOpacity = (SeekBar) findViewById(R.id.skb_sticker_opacity);
        sbBlur = (SeekBar) findViewById(R.id.sb_sticker_blur);
        sbRotate = (SeekBar) findViewById(R.id.sb_sticker_rotate);
        seekBarSize = (SeekBar) findViewById(R.id.sb_eraser_size);
        seekBarHardness = (SeekBar) findViewById(R.id.sb_eraser_hardness);

        pipView.setImageBitmap(photo);
        pipView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of size matters; a move that keeps width and height leaves the fit
                // as it is.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    // CENTER keeps the aspect ratio: a 2000x1500 photo in a 1000x1000 view scales
                    // by 0.5 to 1000x750, offset 125 from the top.
                    fitMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
                    // Any zoom in progress is dropped, since it was computed against the old fit.
                    resetZoom();
                }
            }
        });
        // Gets the same pipMatrix instance, so changes made by AnimationController and resetZoom
        // reach it without another call.
        stickerImageView = new StickerImageView(this, findViewById(R.id.fl_sticker_content), pipMatrix);
        ViewGroup stickerLayer = (ViewGroup) findViewById(R.id.fl_sticker_layer);
        // Set before addView so the sticker view added next is reported to the listener too.
        stickerLayer.setOnHierarchyChangeListener(new ChildViewChangeListener(this));
        stickerLayer.addView(stickerImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        buttonCancel.setOnClickListener(new BackPressClickListener(this));
        buttonDone.setOnClickListener(new DoneClickListener(this));
        buttonApply.setOnClickListener(new ApplyClickListener(this));
        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reached only while eraserView is set; removeOverlays hides these buttons when it
                // clears the field.
                eraserView.undo();
            }
        });
        buttonRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eraserView.redo();
            }
        });

        View opacity = findViewById(R.id.btn_sticker_opacity);
        View blur = findViewById(R.id.btn_sticker_blur);
        View rotate = findViewById(R.id.btn_sticker_rotate);
        View color = findViewById(R.id.btn_sticker_color);
        View eraser = findViewById(R.id.btn_sticker_eraser);
        View skew = findViewById(R.id.btn_sticker_skew);
        opacity.setOnClickListener(new OpacityOptionClickListener(this));
        blur.setOnClickListener(new BlurOptionClickListener(this));
        rotate.setOnClickListener(new RotateOptionClickListener(this));
        color.setOnClickListener(new OptionColorClickListener(this));
        eraser.setOnClickListener(new EraserModeClickListener(this));
        skew.setOnClickListener(new EraserStartClickListener(this));
        // The order is irrelevant; setActionsEnabled treats every entry alike.
        actionButtons = new View[]{opacity, blur, rotate, color, eraser, skew, buttonApply};

        findViewById(R.id.btn_opacity_ok).setOnClickListener(new AcceptStickerClickListener(this));
        findViewById(R.id.btn_blur_ok).setOnClickListener(new FinishClickListener(this));
        findViewById(R.id.btn_rotate_ok).setOnClickListener(new FinishClickListener(this));
        findViewById(R.id.btn_skew_ok).setOnClickListener(new FinishClickListener(this));
        findViewById(R.id.btn_skew_reset).setOnClickListener(new ResetStickerClickListener(this));
        findViewById(R.id.btn_color_ok).setOnClickListener(new ConfirmClickListener(this));
        findViewById(R.id.btn_eraser_ok).setOnClickListener(new ConfirmClickListener(this));

        skbStickerOpacity.setOnSeekBarChangeListener(optionSeekListener);
        sbBlur.setOnSeekBarChangeListener(optionSeekListener);
        sbRotate.setOnSeekBarChangeListener(optionSeekListener);
        seekBarSize.setOnSeekBarChangeListener(new EraserSizeSeekListener(this));
        seekBarHardness.setOnSeekBarChangeListener(new EraserHardnessSeekListener(this));
        addColorSwatches((ViewGroup) findViewById(R.id.ll_sticker_colors));

        // On recreation the fragment manager restores the fragment itself; adding another would
        // stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_sticker_frame, new StickerFrameFragment()).commit();
        }
    }

    /** A sticker picked in a sticker tab replaces the one on the photo. */
    @Override
    public void onStickerSelected(StickerItem item, int position) {
        Bitmap bitmap = loadSticker(item);
        // Runs before the new sticker is set, so an open eraser or skew overlay is applied to the
        // old sticker and removed rather than left over the new one.
        hideAllOptions();
        stickerItem = item;
        stickerImageView.setSticker(bitmap, photo.getWidth(), photo.getHeight());
        // Taken from the new sticker so that leaving the opacity panel with back returns to this
        // sticker's starting alpha.
        savedAlpha = stickerImageView.getBitmapAlpha();
        // Not from the user, so optionSeekListener ignores it.
        sbRotate.setProgress(0);
        refreshStickerState();
    }

    /** There is no sticker shop in this app; its entry in the tab strip stays hidden. */
    @Override
    public void openShop() {
    }

    /** Closes the option panels, which cover the sticker tabs. */
    @Override
    public void openStickers() {
        hideAllOptions();
    }

    /**
     * Hides every option panel. What the eraser or skew overlay did is applied to the sticker, the
     * overlays are removed and the photo is shown whole again.
     */
    public void hideAllOptions() {
        llOptionTransparent.setVisibility(View.GONE);
        llOptionBlur.setVisibility(View.GONE);
        llOptionRotate.setVisibility(View.GONE);
        llOptionColor.setVisibility(View.GONE);
        llOptionEraser.setVisibility(View.GONE);
        llOptionSkew.setVisibility(View.GONE);
        // Must run before removeOverlays, which nulls both overlay fields and would lose the
        // erased bitmap.
        if (eraserView != null) {
            stickerImageView.setStickerBitmap(eraserView.getErasedBitmap());
            stickerImageView.setBitmapAlpha(eraserView.getBitmapAlpha());
        }
        if (eraserStickerView != null) {
            // The skew overlay's warp is combined into the sticker's own transform rather than
            // replacing it.
            stickerImageView.concatViewWarp(eraserStickerView.warp.matrix);
            stickerImageView.setBitmapAlpha(eraserStickerView.getBitmapAlpha());
        }
        // Ends with resetZoom, so the photo is shown whole again after erasing.
        removeOverlays();
        buttonDone.setVisibility(View.VISIBLE);
        buttonCancel.setVisibility(View.VISIBLE);
    }

    /** Shows the sticker options once a sticker is on the photo and redraws it. */
    public void refreshStickerState() {
        // INVISIBLE rather than GONE keeps the row's space in the layout while no sticker is on
        // the photo.
        llStickerOptions.setVisibility(stickerImageView.hasSticker() ? View.VISIBLE : View.INVISIBLE);
        stickerImageView.invalidate();
    }

    /** Enables or disables the option buttons and apply. */
    public void setActionsEnabled(boolean enabled) {
        for (View button : actionButtons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Locks the other actions until the eraser panel is confirmed, and zooms onto a small sticker
     * so it can be erased precisely.
     */
    public void showEraserControls() {
        setActionsEnabled(false);
        // Sticker bounds in its own pixels, mapped through stickerMatrix; the zoom below treats
        // the result as photo-pixel coordinates.
        RectF bounds = new RectF(0, 0, stickerImageView.getSourceBitmap().getWidth(), stickerImageView.getSourceBitmap().getHeight());
        stickerImageView.stickerMatrix.mapRect(bounds);
        // fitMatrix has a uniform scale, so the radius of 1 gives that scale, e.g. 0.5.
        float fit = fitMatrix.mapRadius(1f);
        // Scale at which the sticker fills 80% of the view: in a 1000x1000 view a 200x100 sticker
        // gives min(800/200, 800/100) = 4.
        float scale = Math.min(pipView.getWidth() * 0.8f / bounds.width(), pipView.getHeight() * 0.8f / bounds.height());
        // Clamped between the fit and four times it; with fit 0.5 the 4 from above becomes 2.
        scale = Math.max(fit, Math.min(scale, fit * 4));
        // A sticker already large on screen gives a scale at or below the fit, and no zoom runs.
        if (scale > fit) {
            // Puts the sticker centre at the view centre: a centre of (600, 400) at scale 2 gives
            // translations 500 - 1200 = -700 and 500 - 800 = -300.
            animationController.animateTo(scale, pipView.getWidth() / 2f - scale * bounds.centerX(), pipView.getHeight() / 2f - scale * bounds.centerY());
        }
    }

    /**
     * With an option panel open, back leaves it: the eraser or skew overlay is dropped without
     * being applied and the opacity goes back to savedAlpha. Otherwise the editor closes.
     */
    @Override
    public void onBackPressed() {
        boolean panelOpen = flEraserSticker.getVisibility() == View.VISIBLE
                || llOptionTransparent.getVisibility() == View.VISIBLE || llOptionBlur.getVisibility() == View.VISIBLE
                || llOptionRotate.getVisibility() == View.VISIBLE || llOptionColor.getVisibility() == View.VISIBLE
                || llOptionEraser.getVisibility() == View.VISIBLE || llOptionSkew.getVisibility() == View.VISIBLE;
        if (!panelOpen) {
            super.onBackPressed();
            return;
        }
        // The opacity panel's dragging is undone; an overlay's alpha below then overrides this.
        if (llOptionTransparent.getVisibility() == View.VISIBLE) {
            stickerImageView.setBitmapAlpha(savedAlpha);
        }
        if (eraserView != null) {
            stickerImageView.setBitmapAlpha(eraserView.getBitmapAlpha());
        }
        if (eraserStickerView != null) {
            stickerImageView.setBitmapAlpha(eraserStickerView.getBitmapAlpha());
        }
        // Removing the overlays before hideAllOptions leaves both fields null, so hideAllOptions
        // does not apply the erase or warp that back is meant to drop.
        removeOverlays();
        // Undoes the lock set by showEraserControls.
        setActionsEnabled(true);
        hideAllOptions();
    }

    /** Back from SaveActivity with RESULT_OK (its home button) ends the editor too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    /** The photo with the sticker drawn on it, at the photo's size. */
    public Bitmap createResultBitmap() {
        // A mutable ARGB_8888 copy is needed for the Canvas and keeps the shown photo unchanged so
        // editing can go on.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        if (stickerImageView.hasSticker()) {
            stickerImageView.drawOnPhoto(new Canvas(result));
        }
        return result;
    }

    private void removeOverlays() {
        flEraserSticker.removeAllViews();
        flEraserSticker.setVisibility(View.GONE);
        eraserView = null;
        eraserStickerView = null;
        buttonUndo.setVisibility(View.GONE);
        buttonRedo.setVisibility(View.GONE);
        resetZoom();
    }

    private void resetZoom() {
        // Cancelled first so a running zoom does not overwrite the reset on its next frame.
        animationController.cancel();
        pipMatrix.set(fitMatrix);
        // eraserView is normally null here after removeOverlays, so only pipView receives the
        // matrix.
        animationController.updateMatrix(true);
        animationController.invalidate();
    }

    private void addColorSwatches(ViewGroup row) {
        int size = getResources().getDimensionPixelSize(R.dimen.sticker_color_swatch_size);
        // A quarter of the way to an eighth: a 48-pixel swatch gets 6-pixel margins on each side.
        int margin = size / 8;
        for (final int color : STICKER_COLORS) {
            TextView swatch = new TextView(this);
            swatch.setGravity(Gravity.CENTER);
            // The 0 entry gets a label and resource colours; its click still passes 0, which gives
            // the sticker its own colours back.
            if (color == 0) {
                swatch.setText(R.string.sticker_color_none);
                swatch.setTextColor(ContextCompat.getColor(this, R.color.sticker_text));
                swatch.setBackgroundColor(ContextCompat.getColor(this, R.color.sticker_color_none));
            } else {
                swatch.setBackgroundColor(color);
            }
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stickerImageView.setStickerColor(color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
    }

    private Bitmap loadSticker(StickerItem item) {
        Bitmap bitmap = null;
        // A file path wins over an asset path, which wins over a resource; resId -1 means none,
        // and with none of the three the result is null.
        if (item.path != null) {
            bitmap = decodeFile(item.path, MAX_STICKER_SIDE);
        } else if (item.assetPath != null) {
            try (InputStream in = getAssets().open(item.assetPath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (item.resId != -1) {
            bitmap = BitmapFactory.decodeResource(getResources(), item.resId);
            // A sprite sheet's sticker is its top-left cell.
            if (bitmap != null && item.type == 3 && item.cols * item.rows > 1) {
                // Integer division gives the cell size: a 300x200 sheet with 3 columns and 2 rows
                // yields the 100x100 cell at (0, 0).
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / item.cols, bitmap.getHeight() / item.rows);
            }
        }
        return bitmap;
    }

    /** Decodes the photo at most MAX_PHOTO_SIDE pixels on its longer side, turned upright. */
    private static Bitmap loadPhoto(String path, int orientation) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = decodeFile(path, MAX_PHOTO_SIDE);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = ExifReader.getOrientationMatrix(orientation);
        // An identity matrix skips the copy; otherwise a filtered, turned copy replaces the
        // decoded bitmap.
        if (!matrix.isIdentity()) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so the sample size can be picked before any
        // pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the power-of-two sample size until the longer side divided by it fits within
        // maxSide.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Animates pipMatrix (the photo's zoom) with ValueAnimator.ofFloat animators: one for the scale,
     * applied as a factor per frame, and one each for the absolute X and Y translation.
     */
    public static class AnimationController {
        public final StickerActivity activity;
        /** Last value of the scale animator; it starts at 1. */
        public float currentScale = 1f;
        private final ArrayList<Animator> running = new ArrayList<>();

        public AnimationController(StickerActivity activity) {
            this.activity = activity;
        }

        /** Zooms pipMatrix to scale with its translation ending at transX, transY. */
        void animateTo(float scale, float transX, float transY) {
            // Stops any earlier zoom so two sets of animators do not move the matrix at once.
            cancel();
            float[] values = new float[9];
            activity.pipMatrix.getValues(values);
            currentScale = 1f;
            // MSCALE_X is read as the current scale; the animator runs over the factor relative to
            // it, so from 0.5 to a target of 2 it goes from 1 to 4.
            start(ValueAnimator.ofFloat(1f, scale / values[Matrix.MSCALE_X]), new ScaleAnimationUpdater(this), new ScaleAnimationEndAdapter(this));
            // Translations animate between absolute values, from the current MTRANS values to the
            // targets.
            start(ValueAnimator.ofFloat(values[Matrix.MTRANS_X], transX), new TranslateXAnimationUpdater(this), new TranslateXAnimationEndAdapter(this));
            start(ValueAnimator.ofFloat(values[Matrix.MTRANS_Y], transY), new TranslateYAnimationUpdater(this), new TranslateYAnimationEndAdapter(this));
        }

        private void start(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updater, Animator.AnimatorListener end) {
            // All three run 300 ms and start together, so scale and position arrive at the same
            // time.
            animator.setDuration(300);
            animator.addUpdateListener(updater);
            animator.addListener(end);
            running.add(animator);
            animator.start();
        }

        void cancel() {
            for (Animator animator : running) {
                // Cancelling a running animator also calls its listeners' onAnimationCancel and
                // onAnimationEnd.
                animator.cancel();
            }
            running.clear();
        }

        /** Scales pipMatrix by factor, keeping its translation, and shows the result. */
        public static void applyScale(AnimationController controller, float factor) {
            // preScale multiplies the scale while leaving MTRANS as it is, so 0.5 times a factor
            // of 2 gives 1 with the same translation.
            controller.activity.pipMatrix.preScale(factor, factor);
            controller.updateMatrix(true);
            controller.invalidate();
        }

        /** Hands pipMatrix to the photo view and, with toEraser, to the eraser overlay. */
        public void updateMatrix(boolean toEraser) {
            activity.pipView.setImageMatrix(activity.pipMatrix);
            if (toEraser && activity.eraserView != null) {
                // The eraser is told of the matrix only when asked and only while it exists.
                activity.eraserView.setPipMatrix(activity.pipMatrix);
            }
        }

        public void invalidate() {
            activity.pipView.invalidate();
            activity.stickerImageView.invalidate();
            if (activity.eraserView != null) {
                activity.eraserView.invalidate();
            }
        }
    }

    /**
     * Writes the edited photo as a JPEG into the app's folder under Pictures, has it scanned, then
     * shows an interstitial whose end opens SaveActivity (or says that saving failed).
     */
    public static class SaveHandler extends AsyncTask<Bitmap, Void, Boolean> {
        public final Activity activity;
        /** The written file; null until it is written. */
        public String path;
        private final File directory;

        public SaveHandler(Activity activity) {
            this.activity = activity;
            // The folder is Pictures/<app name> on shared storage.
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // If the folder cannot be made, the stream below throws and the task reports false.
            directory.mkdirs();
            // The millisecond time in the name keeps saves from overwriting each other.
            File file = new File(directory, "Sticker_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // Only the first bitmap passed to execute is written; a false from compress
                // reports failure.
                if (!bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Set only after a successful write, so path stays null when saving fails.
            path = file.getAbsolutePath();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Scanned only when saved; the interstitial is shown either way and SaveResultCallback
            // gets the outcome.
            if (saved) {
                new ScannerConnection(activity, path);
            }
            AdLauncher.showInterstitialFromConfig(activity, new SaveResultCallback(this, saved), false);
        }
    }

    /** Connects to the media scanner, scans one file and disconnects (MediaScanListener). */
    public static class ScannerConnection implements MediaScannerConnection.MediaScannerConnectionClient {
        public final MediaScannerConnection scannerConnection;
        public final String path;

        public ScannerConnection(Context context, String path) {
            this.path = path;
            // The application context keeps the connection from holding on to the activity.
            scannerConnection = new MediaScannerConnection(context.getApplicationContext(), this);
            scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // scanFile is called only after the connection is up, which the scanner requires.
            scannerConnection.scanFile(path, "image/jpeg");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            new MediaScanListener(this).onScanCompleted(path, uri);
        }
    }

    /** Callback of the sticker view; it declares no methods. */
    public interface StickerCallback {
    }
}
