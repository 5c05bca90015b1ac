package com.theartofdev.edmodo.cropper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
    @Test
    public void cropHandsThePictureBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri picture = Uri.parse("file:///sdcard/picture.jpg");

        CropImage.activity(picture).setGuidelines(CropImageView.Guidelines.ON).start(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).create().get();

        assertEquals(203, started.requestCode);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(picture, CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri());
    }
}
