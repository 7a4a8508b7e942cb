/*
 * Mirrors a chosen start or target location into its text field, selected by kind. For each change
 * it sets the field's text to the location name. It then sets a content description built from a
 * string resource with that name. Fields not present in the layout are skipped.
 */
package app.tariff.search;

import android.content.Context;
import android.widget.TextView;

import de.talnolor.common.R;
import de.talnolor.data.Location;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

public final class StartTargetObserver<T> implements Observer {

    public StartTargetObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final Object owner;
    public final int kind;

    @Override
    public final void onChanged(Object t) {
        Location location = (Location) t;
        // Kind 0 updates startInput with the "from" description; kind 1 updates targetInput with
        // the "to" description.
        switch (kind) {
            case 0:
                TextView startInput = ((TariffSearchFragment) this.owner).startInput;
                if (startInput != null) {
                    // The location must be non-null here; the check throws for a null value.
                    Intrinsics.checkNotNullExpressionValue(location, "it");
                    startInput.setText(location.getName());
                }
                TariffSearchFragment fragment2 = (TariffSearchFragment) this.owner;
                TextView textView = fragment2.startInput;
                if (textView != null) {
                    // The name fills the single placeholder of the description resource.
                    Context context = fragment2.requireContext();
                    int descrResId = R.string.haf_descr_tariffsearchscreen_tariff_from;
                    Object[] args = new Object[1];
                    Intrinsics.checkNotNullExpressionValue(location, "it");
                    args[0] = location.getName();
                    textView.setContentDescription(context.getString(descrResId, args));
                }
                break;
            case 1:
                // Same steps as case 0, applied to the target field.
                TextView targetInput = ((TariffSearchFragment) this.owner).targetInput;
                if (targetInput != null) {
                    Intrinsics.checkNotNullExpressionValue(location, "it");
                    targetInput.setText(location.getName());
                }
                TariffSearchFragment fragment4 = (TariffSearchFragment) this.owner;
                TextView textView2 = fragment4.targetInput;
                if (textView2 != null) {
                    Context context = fragment4.requireContext();
                    int i = R.string.haf_descr_tariffsearchscreen_tariff_to;
                    Object[] args = new Object[1];
                    Intrinsics.checkNotNullExpressionValue(location, "it");
                    args[0] = location.getName();
                    textView2.setContentDescription(context.getString(i, args));
                }
                break;
            default:
                // Any other kind throws a NullPointerException.
                throw null;
        }
    }
}
