/*
 * Wraps the Android runtime permission flow for single permissions and for one combined
 * camera-and-storage set. Each permission has three steps that the caller runs in order. First an
 * isNeed check reads the current grant state. Then a request method shows the system dialog under
 * a fixed request code. Last, an isGranted method is called from the activity's result callback
 * with the code and arrays it receives. The take-photo set picks its storage entries by API level
 * through SystemApiLevel.
 */
package com.welvenix.library.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Holds only static members and no state, so every method is used without an instance.
 */
public class PermissionHandler {

    // ------------------------------
    // Constants.
    // ------------------------------

    // Permissions
    private static final int REQUEST_PERMISSION_ACCESS_COARSE_LOCATION   = 245;
    private static final int REQUEST_PERMISSION_ACCESS_FINE_LOCATION     = 240;
    private static final int REQUEST_PERMISSION_READ_STORAGE             = 241;
    private static final int REQUEST_PERMISSION_WRITE_STORAGE            = 242;
    private static final int REQUEST_PERMISSION_RECORD_AUDIO             = 243;
    /**
     * The only public code, so outside code can compare a callback's request code with the camera
     * request directly.
     */
    public static final int REQUEST_PERMISSION_CAMERA                    = 244;
    private static final int REQUEST_PERMISSION_TAKE_PHOTO               = 246;
    private static final int REQUEST_PERMISSION_READ_CONTACTS            = 247;

    // ------------------------------
    // Methods.
    // ------------------------------

    // General.

    private static boolean isNeedRequestPermission(Context context, String permission)
    {
        // True for any state other than PERMISSION_GRANTED, so a permission that was denied or
        // never asked for both count as needing a request.
        return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    // Permission.ACCESS_COARSE_LOCATION

    public static boolean isNeedPermissionAccessCoarseLocation(Context context)
    {
        return isNeedRequestPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestPermissionAccessCoarseLocation(Activity activity)
    {
        // The outcome arrives later in the activity's result callback under this code, so it must
        // be read there through isPermissionAccessCoarseLocationGranted rather than after this
        // call.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_ACCESS_COARSE_LOCATION);
    }

    public static boolean isPermissionAccessCoarseLocationGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        // Requires the matching code and exactly one result that is granted; an empty array, as
        // after an interrupted dialog, returns false, and the permissions array is not read.
        return requestCode == REQUEST_PERMISSION_ACCESS_COARSE_LOCATION
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    // Permission.ACCESS_FINE_LOCATION

    public static boolean isNeedPermissionAccessFineLocation(Context context)
    {
        return isNeedRequestPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestPermissionAccessFineLocation(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_ACCESS_FINE_LOCATION);
    }

    public static boolean isPermissionAccessFineLocationGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        // Same rule under its own code: a callback with code 245 and results {PERMISSION_GRANTED}
        // still returns false here, because 245 belongs to the coarse-location request.
        return requestCode == REQUEST_PERMISSION_ACCESS_FINE_LOCATION
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    // Permission.READ_STORAGE

    public static boolean isNeedPermissionReadStorage(Context context)
    {
        return isNeedRequestPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestPermissionReadStorage(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_READ_STORAGE);
    }

    public static boolean isPermissionReadStorageGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        return requestCode == REQUEST_PERMISSION_READ_STORAGE
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    // Permission.WRITE_STORAGE

    public static boolean isNeedPermissionWriteStorage(Context context)
    {
        return isNeedRequestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestPermissionWriteStorage(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_STORAGE);
    }

    public static boolean isPermissionWriteStorageGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        return requestCode == REQUEST_PERMISSION_WRITE_STORAGE
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    // Permission.RECORD_AUDIO

    public static boolean isNeedPermissionRecordAudio(Context context)
    {
        // Reports a need when either RECORD_AUDIO or WRITE_EXTERNAL_STORAGE is not granted, so
        // this stays true while storage is denied even after audio is granted.
        return isNeedRequestPermission(context, Manifest.permission.RECORD_AUDIO)
                || isNeedPermissionWriteStorage(context);
    }

    public static void requestPermissionRecordAudio(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_RECORD_AUDIO);
    }

    public static boolean isPermissionRecordAudioGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        // Expects exactly one entry, matching the single permission this request asks for.
        return requestCode == REQUEST_PERMISSION_RECORD_AUDIO
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    // Permission.CAMERA

    public static boolean isNeedPermissionCamera(Context context)
    {
        return isNeedRequestPermission(context, Manifest.permission.CAMERA);
    }

    public static void requestPermissionCamera(Activity activity)
    {
        // Sends the public camera code, the same value isPermissionCameraGranted compares against.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
    }

    public static boolean isPermissionCameraGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        return requestCode == REQUEST_PERMISSION_CAMERA
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    // Permission.READ_CONTACTS

    public static boolean isNeedPermissionReadContacts(Context context)
    {
        return isNeedRequestPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static void requestPermissionReadContacts(Activity activity)
    {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_READ_CONTACTS);
    }

    public static boolean isPermissionReadContactsGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        return requestCode == REQUEST_PERMISSION_READ_CONTACTS
                && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    // Combination Permissions

    public static boolean isNeedPermissionTakePhoto(Context context)
    {
        // Below API 28 write storage is also required; from 28 on only camera and read storage are
        // checked, and the first missing permission short-circuits the rest.
        return SystemApiLevel.isApiLevelLT28()
                ? isNeedPermissionCamera(context) || isNeedPermissionReadStorage(context) || isNeedPermissionWriteStorage(context)
                : isNeedPermissionCamera(context) || isNeedPermissionReadStorage(context);
    }

    public static void requestPermissionTakePhoto(Activity activity)
    {
        // Builds the same list that isNeedPermissionTakePhoto checks on this API level, so the
        // dialog asks for three entries below 28 and two from 28 on.
        if (SystemApiLevel.isApiLevelLT28())
        {
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_TAKE_PHOTO);
        }
        else
        {
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_TAKE_PHOTO);
        }
    }

    /**
     * Every entry of the combined request must be granted, so one denial fails the whole set, and an
     * empty array, as when the dialog is interrupted, counts as not granted. Only the results are
     * inspected; the permissions array and its order are not consulted.
     */
    public static boolean isPermissionTakePhotoGranted(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == REQUEST_PERMISSION_TAKE_PHOTO && grantResults.length > 0)
        {
            // For example, results {GRANTED, DENIED, GRANTED} stop at the second entry and return
            // false.
            for (int grantResult : grantResults)
            {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
            return true;
        }

        return false;
    }
}
