package com.sellatia.camera.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import java.io.File;

import app.capture.fragment.NativeAdFragment;

/**
 * Shown after the sticker editor saved a photo: the saved photo (extra "param_path") above a
 * native ad. Home closes it with RESULT_OK, which closes the editor too; back returns to the
 * editor.
 */
public class SaveActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        String path = getIntent().getStringExtra("param_path");
        Glide.with(this).load(new File(path)).into((ImageView) findViewById(R.id.imv_save_photo));
        findViewById(R.id.btn_save_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_save_native_ad, new NativeAdFragment()).commit();
        }
    }
}
