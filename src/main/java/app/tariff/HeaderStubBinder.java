/*
 * Base type for the ways a screen's header ViewStub is either filled or hidden.
 */
package app.tariff;

import android.view.ViewStub;

public abstract class HeaderStubBinder {
    public abstract void bindHeader(ViewStub headerStub);
}
