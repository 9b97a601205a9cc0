/*
 * Adds a "my photo" by taking a picture with a camera app and then sending it through a crop app,
 * with both apps faked by DecorationMyPhotoTest helpers. The test peeks at each started request,
 * writes a JPEG where that request's EXTRA_OUTPUT points, and answers with RESULT_OK. It then
 * checks that exactly one my_wallpaper row was added.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;

import com.melralia.goodlock.store.LockScreenDecorationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My photos: add one with the camera and the crop app. (A class of its own: the app's file provider
 * keeps its first test's folders for the life of the JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class DecorationCameraTest {

    @Test
    public void cameraPhotoIsCroppedIntoMyWallpapers() throws Exception {
        DecorationMyPhotoTest.installApp(MediaStore.ACTION_IMAGE_CAPTURE, false);
        ComponentName cropper = DecorationMyPhotoTest.installApp("com.android.camera.action.CROP", true);
        LockScreenDecorationActivity decoration = DecorationHubTest.openDecoration();
        // Counted before the add, so the final check holds whatever rows earlier tests left
        // behind.
        int before = DecorationMyPhotoTest.myWallpapers().size();
        DecorationMyPhotoTest.addMyPhoto(decoration, R.id.dm_camera_layout);

        // peek leaves the request queued. answer below takes the same request off the queue when
        // it hands back the result.
        Intent capture = shadowOf(decoration).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        DecorationMyPhotoTest.writePictureTo(decoration, capture);
        DecorationMyPhotoTest.answer(decoration, Activity.RESULT_OK, null);
        // Once the capture result is handled, the next queued request must be the crop app's.
        Intent cropRequest = shadowOf(decoration).peekNextStartedActivityForResult().intent;
        assertEquals(cropper, cropRequest.getComponent());
        DecorationMyPhotoTest.writePictureTo(decoration, cropRequest);
        DecorationMyPhotoTest.answer(decoration, Activity.RESULT_OK, null);
        assertEquals(before + 1, DecorationMyPhotoTest.myWallpapers().size());
    }
}
