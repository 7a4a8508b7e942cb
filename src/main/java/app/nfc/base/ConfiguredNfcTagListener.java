/*
 * Abstract layer that passes context, listener and request type unchanged to NfcTagListenerBase
 * and adds no behavior of its own.
 */
package app.nfc.base;

import android.content.Context;

import app.home.HomeSelectListener;

public abstract class ConfiguredNfcTagListener extends NfcTagListenerBase {
    public ConfiguredNfcTagListener(final Context context, final HomeSelectListener listener, final int requestType) {
        super(context, listener, requestType);
    }
}
