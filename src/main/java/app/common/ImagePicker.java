/*
 * Asks another app for an image with ACTION_GET_CONTENT and delivers the resulting Bitmap to a
 * PhotoCallback. pickImage registers a one-shot listener with the ActivityResultRegistry before
 * launching, and the listener unregisters itself when a result with the same request code arrives.
 * The bitmap comes either from the data extra or from the returned content URI, and passes through
 * BitmapUtils.cropAndMask when an overlay was set with withOverlay. When loading from the URI
 * fails without a granted read flag and storage permission is missing, a snackbar offers to open
 * the app's settings.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import app.core.ActivityResultRegistry;
import app.core.Navigator;
import app.permission.StoragePermissionChecker;

import com.google.android.material.snackbar.Snackbar;

import de.talnolor.common.R;

/**
 * Lets the user pick an image with another app and hands the resulting bitmap to a callback,
 * optionally cropped and masked with an overlay drawable.
 */
public class ImagePicker {
    public final Activity activity;
    public final Navigator host;
    public final PhotoCallback resultCallback;
    public ActivityResultRegistry resultRegistry;
    /**
     * Null unless withOverlay was called; it is read when the result arrives, so it must be set
     * before then.
     */
    public Drawable overlayDrawable;

    public ImagePicker(Activity activity, ActivityResultRegistry resultRegistry, Navigator host, PhotoCallback resultCallback) {
        this.resultRegistry = resultRegistry;
        this.activity = activity;
        this.host = host;
        this.resultCallback = resultCallback;
    }

    public void pickImage() {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        ActivityResultListener listener = new ActivityResultListener();
        // The listener is registered before launching so the result cannot arrive unobserved.
        resultRegistry.addActivityResultListener(listener);

        // Must equal the value checked in ActivityResultListener.onActivityResult.
        final int requestCode = 77;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the intent, the listener is removed so it does not linger
            // in the registry.
            resultRegistry.removeActivityResultListener(listener);
        }
    }

    public ImagePicker withOverlay(@DrawableRes int drawable) {
        // Returns this for chaining; the drawable is resolved from the activity immediately.
        overlayDrawable = ContextCompat.getDrawable(activity, drawable);
        return this;
    }

    public class ActivityResultListener implements app.core.ActivityResultListener {

        /**
         * Created with the activity each time a listener is constructed, which is once per
         * pickImage call.
         */
        public final StoragePermissionChecker permissionChecker = new StoragePermissionChecker(activity);

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 77) {
                // Unregistered for any result code, so a cancelled pick also ends this listener
                // without calling the callback.
                resultRegistry.removeActivityResultListener(this);
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
                        // bitmap delivered directly in the extras
                        Bitmap bmp = (Bitmap) data.getExtras().get("data");

                        if (overlayDrawable != null) {
                            bmp = BitmapUtils.cropAndMask(bmp, overlayDrawable);
                        }

                        resultCallback.onPhoto(bmp);
                    } else if (data != null && data.getData() != null) {
                        // bitmap referenced by a content uri
                        try {
                            Bitmap bmp = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());

                            if (overlayDrawable != null) {
                                bmp = BitmapUtils.cropAndMask(bmp, overlayDrawable);
                            }

                            resultCallback.onPhoto(bmp);
                        } catch (Exception e) {
                            // No callback is invoked on any failure path.
                            if ((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                                // read access came with the intent, so a missing permission is not the cause
                                return;
                            }
                            // The snackbar is shown only when READ_EXTERNAL_STORAGE is not
                            // granted; otherwise the failure is dropped.
                            if (!permissionChecker.checkPermissions().isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                Snackbar snackbar = ViewUtilsKt.createSnackbar(host.getCurrentScreen().getView(), R.string.haf_permission_external_storage_images_snackbar, Snackbar.LENGTH_LONG);
                                // The action opens the application details settings for this
                                // package.
                                snackbar.setAction(snackbar.getContext().getText(R.string.haf_permission_external_storage_snackbar_action),
                                        (v) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", activity.getPackageName(), null))));
                                snackbar.show();
                            }
                        }
                    }
                }
            }
        }
    }
}
