/*
 * Runs under Robolectric and drives PhotoShooter, then ImagePicker, through the shadow of the app.
 * Each step reads the intent that was started, acts as the other app by writing a picture, and
 * delivers a result. It then checks the bitmap the callback received. The photo field is shared
 * between the callback and the checks.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import de.talnolor.android.R;
import de.talnolor.app.TalnolorFileProvider;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo taken with the camera app goes through the app's file provider into the shared
 * cache and comes back cropped to the size of the round mask; a picked image the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {
    /**
     * Set by the callback and read by assertMasked.
     */
    private Bitmap photo;

    @Test
    public void takenAndPickedPhotosComeBackMasked() throws Exception {
        // The started app serves as all three leading constructor arguments below.
        TalnolorApp app = TestApp.start();
        Drawable mask = ContextCompat.getDrawable(app, R.drawable.haf_emoji_mask);
        PhotoCallback callback = new PhotoCallback() {
            @Override
            public void onPhoto(Bitmap bitmap) {
                photo = bitmap;
            }

            @Override
            public void onCancel() {
            }
        };

        new PhotoShooter(app, app, app, callback, mask).takePhoto();
        // The shadow hands back the intent the shooter started, so its action and output Uri can
        // be checked.
        ShadowActivity.IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes to the cache file that the app's file provider names
        File file = new File(app.getCacheDir(), "sharedCache/camera_import.jpg");
        assertEquals(FileProvider.getUriForFile(app, TalnolorFileProvider.getAuthority(app), file), output);
        // The picture must exist before the result is delivered, since the masked bitmap is
        // checked right after.
        writePicture(file, Color.RED);
        // No result data, as the picture is in the file named by EXTRA_OUTPUT.
        shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertMasked(mask);
        assertFalse("the camera file is removed", file.exists());

        // Cleared so a bitmap left from the camera step cannot satisfy the picker's checks.
        photo = null;
        // The picker gets the same mask resource as an overlay, so the same size check applies.
        new ImagePicker(app, app, app, callback).withOverlay(R.drawable.haf_emoji_mask).pickImage();
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(picked, Color.BLUE);
        // The picked picture comes back as a file Uri in the result data.
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertMasked(mask);
    }

    /** What the other app does: writes a 200x100 picture of one colour. */
    private static void writePicture(File file, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the written picture.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void assertMasked(Drawable mask) {
        assertNotNull(photo);
        // The photo must match the mask's size whatever the source size, e.g. a 120x120 mask gives
        // a 120x120 photo from the 200x100 picture.
        assertEquals(mask.getIntrinsicWidth(), photo.getWidth());
        assertEquals(mask.getIntrinsicHeight(), photo.getHeight());
    }
}
