/*
 * Wraps an Activity to check and request the camera and external-storage write permissions, and to
 * read the grant outcome afterwards. The two request methods ask the system through ActivityCompat
 * with request codes 10 and 11. The arguments of the activity's permission-result callback are
 * then passed to resultGranted, which accepts only those two codes and reports whether the named
 * permission was granted.
 */
package ch.jalrovex.snapshare.ui.activity.delegate;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class PermissionsDelegate {
    private static final int REQUEST_CODE_CAMERA = 10;
    private static final int REQUEST_CODE_STORAGE = 11;
    private final Activity activity;

    public PermissionsDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
    }

    public boolean resultGranted(int requestCode, String[] permissions, int[] grantResults, String permission) {
        // Any other request code is reported as not granted without looking at the arrays.
        if (requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_STORAGE) {
            return false;
        }
        // The permission's position in permissions selects its entry in grantResults; for example,
        // permissions {CAMERA} with grantResults {PERMISSION_GRANTED} gives index 0 and true,
        // while an absent name gives -1 and false.
        int index = Arrays.asList(permissions).indexOf(permission);
        // Only the first occurrence of the permission is checked.
        return index != -1 && index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_GRANTED;
    }
}
