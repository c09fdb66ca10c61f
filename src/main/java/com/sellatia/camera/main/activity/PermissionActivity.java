package com.sellatia.camera.main.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import app.lib.core.common.permission.PermissionUtil;

/**
 * Asks for the permission named by the "request_permission" extra (a PermissionUtil.PermissionType)
 * and finishes with RESULT_OK when it is granted, RESULT_CANCELED otherwise.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtil.PermissionType type =
                (PermissionUtil.PermissionType) getIntent().getSerializableExtra("request_permission");
        if (PermissionUtil.hasPermission(this, type)) {
            setResult(RESULT_OK);
            finish();
        } else if (savedInstanceState == null) {
            // After a configuration change the request is still pending, so it is not repeated.
            ActivityCompat.requestPermissions(this, new String[]{type.permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
