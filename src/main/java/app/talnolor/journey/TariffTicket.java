/*
 * Builds a ProductInfo from either an HCITariffTicket or an HCITariffFare, copying name,
 * description, detail, price and external content the same way. Only the fare form keeps button
 * text and filters; the ticket form leaves both null. Getters remap fields: getCode returns the
 * detail text, getCategory the button text and getAttributes the filters, while getNumber always
 * returns null.
 */
package app.talnolor.journey;

import app.push.subscription.Price;
import app.push.subscription.ContentBundle;
import app.push.subscription.ProductInfo;

import de.talnolor.hci.model.HCITariffFare;
import de.talnolor.hci.model.HCITariffTicket;

import java.util.List;
import java.util.Map;

public final class TariffTicket implements ProductInfo {

    public final String name;
    public final String description;
    public final String detail;
    public final Price price;
    public final ContentBundle externalContent;
    public final Map<String, List<String>> filters;
    public final String buttonText;
    public final boolean available;

    // the filters and flags arguments are not used; tickets carry no filters or button text
    public TariffTicket(HCITariffTicket ticket, boolean available, Map filters, int flags) {
        super();
        this.name = ticket.getName();
        this.description = ticket.getDesc();
        this.detail = ticket.getDtl();
        // ExternalContent.create returns null when the source or its main content is absent, so
        // getExternal may be null.
        this.price = TariffPrice.fromPrice(ticket.getPrice());
        this.externalContent = ExternalContent.create(ticket.getExtCont());
        this.buttonText = null;
        this.filters = null;
        this.available = available;
    }

    public TariffTicket(HCITariffFare ticket, boolean available, Map<String, ? extends List<String>> filters) {
        super();
        this.name = ticket.getName();
        this.description = ticket.getDesc();
        this.detail = ticket.getDtl();
        this.price = TariffPrice.fromPrice(ticket.getPrice());
        this.externalContent = ExternalContent.create(ticket.getExtCont());
        this.buttonText = ticket.getButtonText();
        // The raw cast only retypes the map; the same map object is kept, so later changes to it
        // show through getAttributes.
        this.filters = (Map<String, List<String>>) (Map) filters;
        this.available = available;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNumber() {
        return null;
    }

    @Override
    public String getCode() {
        return detail;
    }

    @Override
    public String getCategory() {
        return buttonText;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Price getPrice() {
        return price;
    }

    @Override
    public ContentBundle getExternal() {
        return externalContent;
    }

    @Override
    public Map<String, List<String>> getAttributes() {
        return filters;
    }

    @Override
    public boolean isActive() {
        return available;
    }
}
