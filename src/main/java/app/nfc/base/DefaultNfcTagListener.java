/*
 * Concrete tag listener with the request type fixed at 0, which NfcTagListenerBase passes along
 * with each location it finds.
 */
package app.nfc.base;

import android.content.Context;

import app.home.HomeSelectListener;

public class DefaultNfcTagListener extends ConfiguredNfcTagListener {
    public DefaultNfcTagListener(Context context, final HomeSelectListener listener) {
        super(context, listener, 0);
    }
}
