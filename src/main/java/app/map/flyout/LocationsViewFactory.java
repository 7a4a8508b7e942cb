/*
 * Holds the provider and context as Object and casts them on each invoke. The chosen viewType
 * decides whether the call fills the list with the provider's adapter or gives the provider its
 * error views.
 */
package app.map.flyout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.talnolor.android.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Creates the expanded view (type 0) or the header view (type 1) of a {@link NearbyLocationsFlyoutProvider}.
 */
public final class LocationsViewFactory extends Lambda<View> implements Function0<View> {
    public final Object context;
    public final Object provider;
    public final int viewType;


    public LocationsViewFactory(int viewType, Object provider, Object context) {
        // Zero is the arity passed to Kotlin's Lambda base, matching the no-argument invoke.
        super(0);
        this.viewType = viewType;
        this.provider = provider;
        this.context = context;
    }

    @Override
    public final View invoke() {
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from((Context) context).inflate(R.layout.haf_flyout_content_locations_list, null);

                // bind adapter to recycler view
                ((RecyclerView) view.findViewById(de.talnolor.common.R.id.list_locations_list_flyout)).setAdapter(((NearbyLocationsFlyoutProvider) provider).adapter);
                return view;
            case 1:
                View view2 = LayoutInflater.from((Context) context).inflate(R.layout.haf_flyout_header_locations_list, null);
                ((NearbyLocationsFlyoutProvider) provider).errorTextView = view2.findViewById(de.talnolor.common.R.id.text_error_locations_list_flyout);
                ((NearbyLocationsFlyoutProvider) provider).errorImageView = view2.findViewById(de.talnolor.common.R.id.image_error_locations_list_flyout);
                return view2;
            default:
                // Any viewType other than 0 or 1 ends in a NullPointerException.
                throw null;
        }
    }
}
