/*
 * Requests the camera permission from an activity and reports the outcome to a callback when the
 * result arrives through Flutter's plugin registry. setCallback must be called before the result
 * comes back, or nothing is reported.
 */
package com.valdetec.flutter_inappwebview.bigojs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.log.Logger;

import io.flutter.plugin.common.PluginRegistry;

public class CameraPermissionHelper implements PluginRegistry.RequestPermissionsResultListener {
    public static int REQUEST_CODE = 101;
    @NonNull
    private PermissionCallback callback;

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CODE results are acted on. The first grant result is read because
        // requestCameraPermission asks for exactly one permission, and an empty array counts as
        // denied.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        }
        return true;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void requestCameraPermission(@NonNull Activity activity) {
        try {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        } catch (Exception exception) {
            Logger.debug("CameraPermission", "requestCameraPermission error");
        }
    }

    public interface PermissionCallback {
        void onSuccess();

        void onDenied();
    }
}
