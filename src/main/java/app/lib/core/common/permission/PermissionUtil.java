package app.lib.core.common.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks by kind.
 */
public class PermissionUtil {

    /**
     * The permission kinds the app asks for. Passed as an intent extra (enums are Serializable).
     */
    public enum PermissionType {
        CAMERA(Manifest.permission.CAMERA),
        EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        public final String permission;

        PermissionType(String permission) {
            this.permission = permission;
        }
    }

    /**
     * Implemented by an activity that forwards permission results to callbacks registered by
     * request code.
     */
    public interface PermissionListener {
        void setOnRequestPermissionResultCallback(int requestCode,
                                                  ActivityCompat.OnRequestPermissionsResultCallback callback);
    }

    public static boolean hasPermission(Context context, PermissionType type) {
        return ContextCompat.checkSelfPermission(context, type.permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
