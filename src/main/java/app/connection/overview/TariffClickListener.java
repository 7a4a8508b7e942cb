package app.connection.overview;

import app.push.subscription.ContentItem;
import app.util.AppUtils;

import de.talnolor.tariff.TariffEntryView;

/**
 * Opens a tariff entry chosen on a connection of the overview list, as the details screen does
 * with its tariff content: through AppUtils.handleUrlAction with the screen's navigator.
 */
public class TariffClickListener implements TariffEntryView.OnTariffClickListener {
    public final ConnectionResultsFragment fragment;

    public TariffClickListener(ConnectionResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelected(ContentItem item, String trackingTag) {
        AppUtils.handleUrlAction(fragment.requireContext(), item, fragment.getNavigator(), fragment.talnolorContext, trackingTag);
    }
}
