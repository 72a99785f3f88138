/*
 * Callback for a permission request: granted, denied, or denied with "don't ask again".
 */
package com.velrevo.ph;

/**
 * The answer to ActivityManagePermission.askCompactPermissions.
 */
public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
