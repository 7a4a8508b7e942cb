package app.base.controller.request;

import app.events.request.ConnectionRequestBase;

/**
 * Keeps a request screen in line with its request.
 */
public interface RequestController {

    /** Told whenever the controller has brought the request up to date. */
    interface Callback {
        void onRequestChanged(ConnectionRequestBase request);
    }

    /** Re-reads the request and applies the screen's rules to it. */
    void refresh();

    /** The callback to tell, null for none. */
    void setCallback(Callback callback);
}
