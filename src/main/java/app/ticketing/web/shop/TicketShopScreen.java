package app.ticketing.web.shop;

import androidx.annotation.Nullable;

import app.core.AppConfig;
import app.ticket.web.TicketWebFragment;

/**
 * The ticket shop's start page: the configured web shop (TICKETING_WEB_SHOP_URL) in a ticket web
 * view, optionally opened in a shop context.
 */
public class TicketShopScreen extends TicketWebFragment {

    public TicketShopScreen(@Nullable String shopContext) {
        super(AppConfig.instance.preferences.getString("TICKETING_WEB_SHOP_URL", null), shopContext, null, null, true);
    }
}
