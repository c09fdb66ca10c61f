/*
 * Callbacks the photo UI makes into its module: capture results (done, cancelled, retake), focus
 * and preview control, taps, zoom, orientation and location switches, and the preview surface's
 * lifecycle. The UI reads camera state back only through getCameraState and isCameraIdle.
 */
package com.sellatia.camera.camera.main;

import android.graphics.Rect;
import android.view.View;

/**
 * What the photo UI asks of its module. Camera states: 0 preview stopped, 1 idle, 2 focusing,
 * 3 snapshot in progress.
 */
public interface PhotoController {

    public int onZoomChanged(int index);

    public boolean isImageCaptureIntent();

    public boolean isCameraIdle();

    public void onCaptureDone();

    public void onCaptureCancelled();

    public void onCaptureRetake();

    public void cancelAutoFocus();

    public void stopPreview();

    public int getCameraState();

    public void onSingleTapUp(View view, int x, int y);

    public void updateCameraOrientation();

    public void enableRecordingLocation(boolean enable);

    public void onPreviewUIReady();

    public void onPreviewUIDestroyed();

    public void onPreviewRectChanged(Rect previewRect);

    public boolean isFrontCamera();

    public void setupPreview();
}
