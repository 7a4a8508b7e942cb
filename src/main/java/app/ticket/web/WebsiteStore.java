/*
 * Holds the website_data storage profile that the bridge's putValue and getValue use.
 */
package app.ticket.web;

import app.storage.Storage;
import app.util.AppUtils;

public class WebsiteStore {

    public final Storage store;

    public WebsiteStore() {
        store = AppUtils.getProfileByName("website_data");
    }

}
