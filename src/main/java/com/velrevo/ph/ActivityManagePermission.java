package com.velrevo.ph;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity that asks for runtime permissions and reports the answer to a PermissionResult.
 */
public class ActivityManagePermission extends AppCompatActivity {

    /**
     * Answers to any other request code are only passed to super.
     */
    private static final int KEY_PERMISSION = 200;
    private PermissionResult permissionResult;

    /**
     * Answers permissionGranted at once when every permission is already granted, otherwise asks
     * the user and answers from onRequestPermissionsResult.
     */
    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        // Only one callback is kept. A second ask before the first answer replaces it, and the
        // first answer then goes to the new callback.
        this.permissionResult = permissionResult;
        boolean allGranted = true;
        // One missing permission makes the whole list be requested again, including the ones
        // already granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            permissionResult.permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, KEY_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != KEY_PERMISSION || permissionResult == null) {
            return;
        }
        // An empty answer means the request was cancelled, which counts as denied.
        boolean allGranted = grantResults.length > 0;
        boolean foreverDenied = false;
        // Any "don't ask again" denial makes the answer permissionForeverDenied, even if the other
        // permissions were only denied.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                // Denied with no rationale to show: the user chose "don't ask again".
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    foreverDenied = true;
                }
            }
        }
        if (allGranted) {
            permissionResult.permissionGranted();
        } else if (foreverDenied) {
            permissionResult.permissionForeverDenied();
        } else {
            permissionResult.permissionDenied();
        }
    }

    /**
     * Opens this app's details page in the system settings.
     */
    public void openSettingsApp(Context context) {
        // The app shown is the one named by the given context's package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
