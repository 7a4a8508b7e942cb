/*
 * Shows a short toast with an error text, using the context of the expand view owned by the
 * listener's outer controller. onError posts it once a result list already exists.
 */
package app.veldavia.expand;

import android.widget.Toast;

import app.common.ViewUtilsKt;

public class ShowToast implements Runnable {

    public final ConnectionGroupController.ConnectionSearchListener listener;
    public final CharSequence text;

    public ShowToast(ConnectionGroupController.ConnectionSearchListener listener, CharSequence text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        ViewUtilsKt.showToastOnUiThread(listener.controller.expandView.getContext(), text, Toast.LENGTH_SHORT);
    }
}
