/*
 * Turns a click on the flyout's connection button into a URL action. It looks up the tariff offer
 * for the stored bundle, tags it with the flyout's location and hands it to the app's URL handler
 * together with the navigator and components.
 */
package app.map.flyout;

import android.view.View;

import app.push.subscription.ContentItem;
import app.push.subscription.ContentBundle;
import app.util.AppUtils;

public class ConnectionButtonClickListener implements View.OnClickListener {
    public final ContentBundle request;
    public final MobilityMapLocationFlyout owner;

    public ConnectionButtonClickListener(MobilityMapLocationFlyout owner, ContentBundle request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        ContentItem contentItem = AppUtils.findTariffOffer(owner.context, owner.components.getNavigator(), request, null);
        // The location is attached before the action is handled, so the handler sees where the
        // flyout points.
        contentItem.location = owner.location;
        AppUtils.handleUrlAction(owner.context, contentItem, owner.components.getNavigator(), owner.components, null);
    }
}
