package app.nfc.base;

import android.content.Context;

import app.home.HomeSelectListener;

/**
 * Shared supertype; concrete subclasses choose the request type they pass up.
 */
public abstract class NfcTagListenerBase {
    public NfcTagListenerBase(final Context context, final HomeSelectListener listener, final int requestType) {

    }
}
