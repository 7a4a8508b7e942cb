/*
 * Fills a header ViewStub with the connection detail head layout and binds the stored connection
 * and request into the ConnectionView inside it. The stub's layout is chosen before inflation. The
 * found view then gets the content background colour, a high material elevation and finally the
 * data.
 */
package app.tariff;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import app.connection.ConnectionRequest;
import app.push.subscription.Connection;

import de.talnolor.android.R;
import de.talnolor.ui.view.ConnectionView;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionHeaderBinder extends HeaderStubBinder {
    public final Connection connection;
    public final ConnectionRequest connectionResult;

    @Override
    public void bindHeader(ViewStub headerStub) {
        Intrinsics.checkNotNullParameter(headerStub, "headerStub");
        // The layout resource must be set before inflate. A ViewStub can be inflated only once, so
        // calling bindHeader twice on the same stub throws.
        headerStub.setLayoutResource(R.layout.haf_view_connection_detail_head);
        View headerView = headerStub.inflate();
        ConnectionView headerConnectionView = headerView.findViewById(de.talnolor.common.R.id.connection_detail_head);
        // If the inflated layout has no such view, nothing is styled or bound and the header stays
        // as inflated.
        if (headerConnectionView != null) {
            headerConnectionView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(headerConnectionView.getContext(), de.talnolor.common.R.color.haf_background_content));

            Context context = headerConnectionView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "it.context");
            androidx.core.view.ViewCompat.setElevation(headerConnectionView, context.getResources().getDimension(de.talnolor.common.R.dimen.haf_material_elevation_high));

            headerConnectionView.setConnection(connectionResult, connection);
        }
    }

    public ConnectionHeaderBinder(Connection connection,
                                  ConnectionRequest connectionResult) {
        super();
        Intrinsics.checkNotNullParameter(connection, "connection");
        this.connection = connection;
        // connectionResult is not checked and may be null; it is handed to setConnection as is.
        this.connectionResult = connectionResult;
    }
}
