package app.ticket.web;

import app.storage.Storage;
import app.util.AppHelper;

public class WebsiteStore {

    public final Storage store;

    public WebsiteStore() {
        store = AppHelper.getProfile("website_data");
    }

}
