/*
 * A constant list for the runtime permission request; it holds only CAMERA.
 */
package appconfig;

import android.Manifest;

/**
 * Permissions the selector asks for before the camera opens. The camera writes to the app's
 * external cache through the FileProvider, so no storage permission is needed.
 */
public final class AppPermissions {
    public static final String[] REQUIRED = {Manifest.permission.CAMERA};
}
