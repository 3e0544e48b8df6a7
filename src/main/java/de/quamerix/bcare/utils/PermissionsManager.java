package de.quamerix.bcare.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionsManager
{
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    public static final int PERMISSIONS_REQUEST_CAMERA = 101;

    /**
     * Returns whether the permission was already granted. If it was not, it starts the request and
     * returns false; the outcome arrives later with request code
     * PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    public static boolean lookupAndRequestForWritePermissions(Activity activity)
    {
        PreferenceManager.getDefaultSharedPreferences(activity);
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether the write and the camera permission were both granted. The write permission
     * is checked or requested first; only once it is granted is the camera permission checked or
     * requested, with request code PERMISSIONS_REQUEST_CAMERA.
     */
    public static boolean lookupAndRequestForCameraPermissions(Activity activity)
    {
        if (!lookupAndRequestForWritePermissions(activity))
        {
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            return false;
        }
        return true;
    }
}
