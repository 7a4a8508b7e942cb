/*
 * Forwards a selected tariff content item and its identifier to AppUtils.handleUrlAction, passing
 * the app object in three argument positions.
 */
package app.tariff;

import app.push.subscription.ContentItem;
import app.util.AppUtils;

import de.talnolor.main.TalnolorApp;
import de.talnolor.tariff.TariffEntryView;

public class TariffClickListener implements TariffEntryView.OnTariffClickListener {
    public final TalnolorApp talnolorApp;

    public TariffClickListener(TalnolorApp talnolorApp) {
        this.talnolorApp = talnolorApp;
    }

    @Override
    public void onSelected(ContentItem item, String identifier) {
        AppUtils.handleUrlAction(talnolorApp, item, talnolorApp, talnolorApp, identifier);
    }
}
