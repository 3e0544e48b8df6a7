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
}
