/*
 * Header binder that hides the header stub instead of inflating any layout into it.
 */
package app.tariff;

import android.view.ViewStub;

import app.common.ViewUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyHeaderBinder extends HeaderStubBinder {
    @Override
    public void bindHeader(ViewStub headerStub) {
        Intrinsics.checkNotNullParameter(headerStub, "headerStub");
        ViewUtilsKt.setVisible(headerStub, false);
    }
}
