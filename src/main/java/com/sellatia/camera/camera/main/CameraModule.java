/*
 * Defines what CameraActivity calls on its active module. The activity forwards its lifecycle,
 * with pause and resume split into calls made before and after its own super call, along with back
 * and key presses, configuration and orientation changes, activity results, texture-copy notices,
 * and the connection of the media save service.
 */
package com.sellatia.camera.camera.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

/**
 * What CameraActivity drives on its current module: lifecycle, input and activity events.
 */
public interface CameraModule {

    public void init(CameraActivity activity, View root);

    public void onPauseBeforeSuper();

    public void onPauseAfterSuper();

    public void onResumeBeforeSuper();

    public void onResumeAfterSuper();

    public void onDestroy();

    public void onConfigurationChanged(Configuration config);

    public void installIntentFilter();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public boolean onBackPressed();

    public boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean onKeyUp(int keyCode, KeyEvent event);

    public void onPreviewTextureCopied();

    public void onCaptureTextureCopied();

    public void onUserInteraction();

    public boolean updateStorageHintOnResume();

    public void onOrientationChanged(int orientation);

    public void onMediaSaveServiceConnected(MediaSaveService s);

    public boolean arePreviewControlsVisible();
}
