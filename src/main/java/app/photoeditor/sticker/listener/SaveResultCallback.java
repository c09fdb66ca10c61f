package app.photoeditor.sticker.listener;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import ads.loader.CompletionListener;
import com.sellatia.camera.main.activity.SaveActivity;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Save-result callback for StickerActivity: opens SaveActivity with the saved path, or shows a toast on failure
public final class SaveResultCallback implements CompletionListener {
    public final StickerActivity.SaveHandler handler;
    public final Boolean canSave;

    public SaveResultCallback(StickerActivity.SaveHandler handler, Boolean canSave) {
        super();
        this.handler = handler;
        this.canSave = canSave;
    }

    @Override
    public final void onComplete() {
        StickerActivity.SaveHandler saveHandler = this.handler;
        Boolean canSave = this.canSave;
        saveHandler.getClass();
        // Unboxing throws NullPointerException if canSave is null.
        if (canSave) {
            Intent intent = new Intent(saveHandler.activity, SaveActivity.class);
            // With a null path nothing happens: no activity starts and no toast is shown.
            if (saveHandler.path != null) {
                Bundle bundle = new Bundle();
                // The extra key and the request code must match what the receiving activity reads
                // and what the starting activity's onActivityResult expects.
                bundle.putString("param_path", saveHandler.path);
                intent.putExtras(bundle);
                saveHandler.activity.startActivityForResult(intent, StickerActivity.REQUEST_CODE);
            }
        } else {
            Toast.makeText(saveHandler.activity, "Cannot save this photo!", Toast.LENGTH_SHORT).show();
        }
    }
}
