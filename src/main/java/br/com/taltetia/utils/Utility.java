package br.com.taltetia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.taltetia.R;

/** Permission checks; when not granted they ask for it and the caller's onRequestPermissionsResult gets the request code. */
public class Utility {

    public static boolean checkPermissionWrite(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 123, R.string.permission_write_reason);
    }

    public static boolean checkPermissionCamera(Context context) {
        return checkPermission(context, Manifest.permission.CAMERA, 456, R.string.permission_camera_reason);
    }

    /**
     * context must be an Activity, or the cast below throws when the permission is missing.
     */
    private static boolean checkPermission(Context context, String permission, int requestCode, int reason) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) return true;
        Activity activity = (Activity) context;
        // Once refused, the user is told why before being asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Global.makeToast(context, context.getString(reason), "top");
        }
        // Returns false after asking. The answer arrives later with request code 123 for storage
        // or 456 for the camera.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
