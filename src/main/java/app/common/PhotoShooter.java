/*
 * Takes a photo with the system camera app and delivers it as a downscaled, upright, optionally
 * masked bitmap. takePhoto launches the camera directly; if that throws SecurityException, it
 * requests camera permission and launches again once permission is granted. launchCamera registers
 * this object for activity results, points the camera at a fixed cache file exposed through a
 * FileProvider, and starts the intent with request code 99. onActivityResult unregisters, decodes
 * the file at a power-of-two sample size close to the overlay's size, rotates by the EXIF
 * orientation, crops and masks with the overlay, deletes the file and calls onPhoto. Failures call
 * onCancel, while a plain user cancel calls neither method.
 */
package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.core.ActivityResultListener;
import app.core.ActivityResultRegistry;
import app.permission.CameraPermissionChecker;
import app.permission.PermissionHost;
import app.permission.PermissionRequester;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class PhotoShooter implements ActivityResultListener {

    public final Context context;
    public final PermissionHost dialogs;
    public final ActivityResultRegistry activityHolder;

    public final int targetWidth;
    public final int targetHeight;
    public Drawable overlay;

    public PhotoCallback callback;

    /**
     * The overlay must be non-null here, because its intrinsic width and height become the decode
     * target.
     */
    public PhotoShooter(Context context, PermissionHost dialogs, ActivityResultRegistry activityHolder, PhotoCallback callback, Drawable overlay) {
        final int targetWidth = overlay.getIntrinsicWidth();
        final int targetHeight = overlay.getIntrinsicHeight();

        this.context = context;
        this.dialogs = dialogs;
        this.activityHolder = activityHolder;
        this.callback = callback;
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        this.overlay = overlay;
    }

    /**
     * If permission is denied, the callback is not called at all.
     */
    public void takePhoto() {
        try {
            launchCamera();
        } catch (SecurityException e) {
            CameraPermissionChecker permissionChecker = new CameraPermissionChecker(context);

            PermissionRequester requester = new PermissionRequester(
                    dialogs,
                    permissionChecker,
                    null,
                    (r) -> {
                        if (r.allGranted()) {
                            launchCamera();
                        }
                    }
            );

            requester.checkAndRequest();
        }
    }

    /**
     * Returns the same path every time, so each capture overwrites the last one and
     * onActivityResult can find the file again. Returns null only when the sharedCache directory
     * cannot be created.
     */
    public final File createImageFile() {
        File cacheDir = new File(context.getCacheDir(), "sharedCache");
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                return null;
            }
        }

        return new File(cacheDir, "camera_import.jpg");
    }

    public final void launchCamera() {
        // Registered first, so every early exit below has to unregister again.
        activityHolder.addActivityResultListener(this);

        final File photoFile = createImageFile();
        if (photoFile == null) {
            activityHolder.removeActivityResultListener(this);
            callback.onCancel();
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus .haf_fileprovider. It must match a FileProvider
        // declared by the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".haf_fileprovider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Setting the URI as ClipData makes the read and write grant flags cover it, since those
        // flags apply to the intent's data and ClipData URIs, not to extras.
        takePictureIntent.setClipData(ClipData.newRawUri(null, uri));

        try {
            activityHolder.startActivityForResult(takePictureIntent, 99);
        } catch (ActivityNotFoundException ignored) {
            callback.onCancel();
            activityHolder.removeActivityResultListener(this);
        } catch (SecurityException e) {
            // Rethrown after unregistering, so that takePhoto can request camera permission and
            // try again.
            activityHolder.removeActivityResultListener(this);
            throw e;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to other listeners.
        if (requestCode != 99) {
            return;
        }

        activityHolder.removeActivityResultListener(this);

        if (resultCode == Activity.RESULT_OK) {
            File photoFile = createImageFile();
            if (photoFile == null) {
                callback.onCancel();
                return;
            }

            // A bounds-only decode reads the stored width and height without allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

            // Doubles the sample size while another halving would still meet the target size in
            // both dimensions. Example: a 4000×3000 photo with a 500×400 overlay gives 1500≥400
            // and 2000≥500, so 2; then 750≥400 and 1000≥500, so 4; then 375<400 stops, and the
            // decoded image is 1000×750.
            int scaleFactor = 1;
            int cameraHeight = options.outHeight;
            int cameraWidth = options.outWidth;
            while ((cameraHeight / 2 / scaleFactor) >= targetHeight &&
                    (cameraWidth / 2 / scaleFactor) >= targetWidth) {
                scaleFactor *= 2;
            }

            options.inSampleSize = scaleFactor;
            options.inJustDecodeBounds = false;
            // Null when the file is missing or cannot be decoded, which is reported as a
            // cancellation.
            Bitmap tempPhoto = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
            if (tempPhoto == null) {
                callback.onCancel();
                return;
            }

            Bitmap photo;
            try {
                // Orientations other than the three rotations leave the bitmap as decoded; an
                // unreadable EXIF block is only logged.
                ExifInterface ei = new ExifInterface(photoFile.getAbsolutePath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        tempPhoto = BitmapUtils.rotateBitmap(tempPhoto, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        tempPhoto = BitmapUtils.rotateBitmap(tempPhoto, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        tempPhoto = BitmapUtils.rotateBitmap(tempPhoto, 270);
                        break;
                }

                photo = tempPhoto;
            } catch (IOException e) {
                Log.e("PhotoShooter", "Cannot read exif data", e);
                photo = tempPhoto;
            }

            final Bitmap cropped;
            if (overlay == null) {
                cropped = photo;
            } else {
                cropped = BitmapUtils.cropAndMask(photo, overlay);
            }

            // Deleted only after a successful decode; the failure paths above leave the file for
            // the next capture to overwrite.
            photoFile.delete();
            callback.onPhoto(cropped);
            return;
        }

        // RESULT_CANCELED means the user backed out, so nothing is reported; any other result code
        // that is not OK counts as a cancellation.
        if (resultCode != Activity.RESULT_CANCELED) {
            callback.onCancel();
        }
    }
}
