/*
 * Builds the NFC chain for picking a location: a ResultListener wrapped in a DefaultNfcTagListener
 * (request type 0), wrapped in turn in an NfcTagListener. A location read from a tag dismisses the
 * dialog, when one is set, and reaches the caller's listener with this dialog's mode.
 * DismissListener turns off NFC foreground reading.
 */
package app.nfc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.core.AppComponents;
import app.home.HomeSelectListener;
import app.nfc.base.DefaultNfcTagListener;

import de.talnolor.data.Location;
import de.talnolor.input.nfc.NfcTagListener;

public class NfcTagDialog {

    public Context context;
    public HomeSelectListener listener;
    public int mode;
    public Dialog dialog;
    public NfcTagListener nfcListener;

    public NfcTagDialog(AppComponents config, HomeSelectListener listener, int mode) {
        this.context = config.getContext();
        this.listener = listener;
        this.mode = mode;
        ResultListener resultListener = new ResultListener();
        DefaultNfcTagListener nfcTagListener = new DefaultNfcTagListener(context, resultListener);
        nfcListener = new NfcTagListener(config, nfcTagListener);
    }

    public class ResultListener implements HomeSelectListener {
        @Override
        public void onLocationSelected(Location location, int mode) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The mode argument is ignored, so callers always receive the mode given to the
            // constructor.
            listener.onLocationSelected(location, NfcTagDialog.this.mode);
        }

    }

    public class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            nfcListener.disableForeground();
        }
    }
}
