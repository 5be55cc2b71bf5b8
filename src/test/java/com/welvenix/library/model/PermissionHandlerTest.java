/*
 * Checks PermissionHandler's request and result helpers through Robolectric's activity shadow. A
 * request is read back from the shadow. Answers are then sent through the result path Activity
 * uses for permission answers, so they reach AskingActivity.onRequestPermissionsResult, which
 * records what the camera check makes of each one. The second test calls the granted checks
 * directly, with crafted codes and arrays.
 */
package com.welvenix.library.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Asking for the camera and reading the answer back as the activity receives it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHandlerTest {

    public static class AskingActivity extends Activity {
        /**
         * One entry per answer, in the order the answers arrive.
         */
        final List<Boolean> answers = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Runs the check on what the activity actually receives, not on hand-built arguments.
            answers.add(PermissionHandler.isPermissionCameraGranted(requestCode, permissions, grantResults));
        }
    }

    @Test
    public void cameraRequestIsSentAndItsAnswerRead() {
        AskingActivity activity = Robolectric.buildActivity(AskingActivity.class).setup().get();
        PermissionHandler.requestPermissionCamera(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The code the handler uses for the camera request; the answer must come back with this
        // same code to count.
        assertEquals(244, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Two answers to the same request: granted reads true, then denied reads false.
        answer(activity, request, PackageManager.PERMISSION_GRANTED);
        answer(activity, request, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(true, false), activity.answers);
    }

    @Test
    public void eachCheckAnswersOnlyForItsOwnPermissions() {
        AskingActivity activity = Robolectric.buildActivity(AskingActivity.class).setup().get();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        PermissionHandler.requestPermissionAccessCoarseLocation(activity);
        ShadowActivity.PermissionsRequest location = shadowOf(activity).getLastRequestedPermission();
        assertTrue(PermissionHandler.isPermissionAccessCoarseLocationGranted(location.requestCode, location.requestedPermissions, granted));
        // The same code and permissions read false for the contacts check, so each check answers
        // only for its own request.
        assertFalse(PermissionHandler.isPermissionReadContactsGranted(location.requestCode, location.requestedPermissions, granted));

        // an interrupted photo request comes back with no answers
        PermissionHandler.requestPermissionTakePhoto(activity);
        int photoCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Empty arrays, as after an interrupted request, read as not granted.
        assertFalse(PermissionHandler.isPermissionTakePhotoGranted(photoCode, new String[0], new int[0]));

        // storage already granted does not stand in for the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only storage is granted, so recording audio still needs to be asked for.
        assertTrue(PermissionHandler.isNeedPermissionRecordAudio(activity));
    }

    private static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int result) {
        // These are the extra keys Activity reads for the names and results of a permission
        // answer.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // This who string marks the result as a permission answer, so Activity routes it to
        // onRequestPermissionsResult instead of onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
    }
}
