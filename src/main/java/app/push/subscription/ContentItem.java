/*
 * Mutable holder for one content entry. It has a title and a content type, plus an optional URL,
 * location, stop, route request, tariff ticket and product info.
 */
package app.push.subscription;

import app.connection.ConnectionRequest;
import app.tariff.TariffBuilder;
import de.talnolor.data.Location;

public class ContentItem {
    public TariffBuilder.TariffTicket attachment;
    public ContentType contentType = ContentType.WITHOUT_CONTENT;
    public Location location;
    public Connection stopInfo;
    public String title = "";
    public String url = null;

    public ContentItem() {}

    /**
     * Sets only the title, type and URL; the other object fields stay null.
     */
    public ContentItem(String title2, ContentType contentType2, String url2) {
        this.title = title2;
        this.contentType = contentType2;
        this.url = url2;
    }

    public ConnectionRequest routeInfo;
    public TariffBuilder.TariffInfoBox productInfo;
}
