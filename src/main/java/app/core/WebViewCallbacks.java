/*
 * Connects a web view's callbacks to its WebViewActivity. Page titles go to the toolbar and load
 * progress to the progress bar. Activity-result and permission listeners go into the activity's
 * lists, and permission requests and activity launches go through the activity.
 */
package app.core;

import android.content.Intent;

import androidx.core.app.ActivityCompat;

import app.permission.PermissionResultCallback;
import app.ui.base.WebViewClientBase;
import app.common.ViewUtilsKt;
import de.talnolor.app.WebViewActivity;

public class WebViewCallbacks extends WebViewClientBase {

    public final WebViewActivity activity;

    public WebViewCallbacks(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setTitle(String title) {
        // A title from readTitleExtra takes priority over page titles, and without a toolbar
        // nothing is shown.
        if (activity.readTitleExtra() == null &&
                activity.toolbar != null) {
            activity.toolbar.setTitle(title);
        }
    }

    @Override
    public void setProgress(int progress) {
        // At 100 the bar hides, at 0 it is indeterminate, and in between, for example at 40, it
        // shows a determinate bar at 40.
        if (activity.progressBar != null) {
            ViewUtilsKt.setVisible(activity.progressBar, progress != 100);
            activity.progressBar.setIndeterminate(progress == 0);
            activity.progressBar.setProgress(progress);
        }
    }

    @Override
    public void addResultListener(ActivityResultListener listener) {
        activity.activityResultListeners.add(listener);
    }

    @Override
    public void removeResultListener(ActivityResultListener listener) {
        activity.activityResultListeners.remove(listener);
    }

    @Override
    public void addListener(PermissionResultCallback listener) {
        activity.permissionListeners.add(listener);
    }

    @Override
    public void removeListener(PermissionResultCallback listener) {
        activity.permissionListeners.remove(listener);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
