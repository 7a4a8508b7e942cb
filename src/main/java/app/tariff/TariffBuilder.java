/*
 * Builds display models from PushAboOptions tariff data. buildTariffInfoBoxes turns the info-box
 * groups into TariffGroup and TariffInfoBox items for a Connection. buildDetails turns fare sets
 * into a TariffDetails with display flags. Both create each ticket through buildTicket, which
 * picks a ContentItem target by HCI version and ticketing system, and buildContent does the same
 * for tariff-level content. The nested classes form a tree through ItemContainer.getItems2, going
 * from TariffGroup to TariffInfoBox to TariffDetails to TicketGroup to TariffTicket, and each
 * level also exposes its own message list. Each ContentItem gets a back-reference, attachment, to
 * the ticket that uses it.
 */
package app.tariff;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.hci.util.HciUtils;
import app.core.AppConfig;
import app.core.Navigator;
import app.push.subscription.Connection;
import app.push.subscription.ContentItem;
import app.push.subscription.ContentBundle;
import app.push.subscription.ContentType;
import app.push.subscription.ItemContainer;
import app.push.subscription.ItemGroup;
import app.push.subscription.MessageHolder;
import app.push.subscription.Offer;
import app.push.subscription.Price;
import app.push.subscription.Product;
import app.push.subscription.ProductInfo;
import app.push.subscription.PushAboOptions;
import app.push.subscription.RouteMessage;
import app.push.subscription.RouteSummary;
import app.ticketing.TicketingSystem;
import app.ticketing.TicketService;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.data.TariffProductData;
import de.talnolor.ticketing.TicketEosConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TariffBuilder {

    /**
     * A null tariffInfo yields an empty list. For every offer, connection and
     * connection.getTariff() are dereferenced, so both must be non-null as soon as any offer
     * exists.
     */
    public List<TariffGroup> buildTariffInfoBoxes(Context context, Navigator navigator, PushAboOptions tariffInfo, Connection connection) {
        List<TariffGroup> tariffGroups = new ArrayList<>();
        if (tariffInfo != null) {
            for (ItemGroup timeSlot : tariffInfo.getInfoBoxes()) {
                TariffGroup tariffGroup = new TariffGroup();
                tariffGroup.title = timeSlot.getTitle();
                List<RouteMessage> messages = new ArrayList<>();
                // Copies the group's messages by index into a new list that the TariffGroup then
                // owns.
                for (int i = 0; i < timeSlot.getMessageCount(); i++) {
                    messages.add(timeSlot.getMessage(i));
                }
                tariffGroup.messages = messages;
                List<TariffInfoBox> offers = new ArrayList<>();
                for (Offer offer : timeSlot.getOffers()) {
                    List<RouteMessage> tariffMessages = new ArrayList<>();
                    for (int i = 0; i < offer.getMessageCount(); i++) {
                        tariffMessages.add(offer.getMessage(i));
                    }
                    // The offer's subtitle becomes the box's iconName, and its icon becomes
                    // iconUrl, as the constructor's parameter order shows.
                    TariffInfoBox tariffInfoBox = new TariffInfoBox(context,
                            offer.getTitle(), offer.getDescription(), offer.getSubtitle(),
                            offer.getPrice(), offer.getIcon(), tariffMessages);
                    // Both section indices must lie in 0..sectionCount-1, so a negative count or
                    // an index past the last section leaves fromStation and toStation null. With
                    // three sections, maxCount 0 and minCount 2 give the first section's departure
                    // stop and the third section's arrival stop.
                    boolean showOffersInfo = offer.getMaxCount() > -1 && offer.getMaxCount() < connection.getSectionCount()
                            && offer.getMinCount() > -1 && offer.getMinCount() < connection.getSectionCount();
                    if (showOffersInfo) {
                        String from = connection.getSection(offer.getMaxCount()).getDepartureStop().getLocation().toString();
                        String to = connection.getSection(offer.getMinCount()).getArrivalStop().getLocation().toString();
                        tariffInfoBox.fromStation = from;
                        tariffInfoBox.toStation = to;
                    }
                    // The lookup passes a null tariff here, unlike the per-ticket lookups below.
                    // The click handler dereferences this field.
                    tariffInfoBox.externalContent = AppUtils.findTariffOffer(context, navigator, offer.getExternalContent(), null);
                    tariffInfoBox.ticketGroups = offer.getProducts();
                    // Tickets are built against the connection's own tariff, not against
                    // tariffInfo.
                    PushAboOptions tariff = connection.getTariff();
                    Collection<Product> products = tariffInfoBox.ticketGroups;
                    List<TicketGroup> ticketGroups = new ArrayList<>();
                    for (Product product : products) {
                        List<TariffTicket> tickets = new ArrayList<>();
                        for (RouteSummary summary : product.getParts()) {
                            for (ProductInfo info : summary.getItems()) {
                                // Passing a null requestHash means that tickets built here never
                                // carry a request url.
                                TariffTicket ticket = buildTicket(context, navigator, tariff, info, null);
                                // Replaces the ticket's default empty message list with the
                                // summary's parts.
                                ticket.messages = summary.getParts();
                                ContentBundle contentRef = summary.getExternalInfo();
                                // A ref without a main content gets no external content. The result is
                                // dereferenced, so findTariffOffer must not return null here.
                                if (contentRef != null && contentRef.getContent() != null) {
                                    ContentItem contentItem = AppUtils.findTariffOffer(context, navigator, contentRef, tariff);
                                    ticket.externalContent = contentItem;
                                    contentItem.attachment = ticket;
                                }
                                tickets.add(ticket);
                            }
                        }
                        String name = product.getName();
                        String description = product.getDescription();
                        // A product whose summaries contain no items produces no group.
                        if (!tickets.isEmpty()) {
                            ticketGroups.add(new TicketGroup(name, description, tickets, product.getIconName(), product.getItems()));
                        }
                    }
                    // Looked up again for every offer, although the result depends only on the
                    // connection's tariff.
                    ContentItem externalcontent = null;
                    if (tariff.getExternalContent() != null) {
                        ContentBundle external = tariff.getExternalContent();
                        externalcontent = AppUtils.findTariffOffer(context, navigator, external, null);
                    }
                    // Boxes built here always get false for all four flags and no secondary
                    // content; the messages come from the connection's tariff.
                    tariffInfoBox.details = new TariffDetails(ticketGroups, tariff.getMessages(), false, false, false, false, externalcontent, null);
                    offers.add(tariffInfoBox);
                }
                tariffGroup.infoBoxes = offers;
                tariffGroups.add(tariffGroup);
            }
        }
        return tariffGroups;
    }

    /**
     * Collects tickets from every fare set. When preSelection is true, inactive items are skipped
     * but still counted. For example, one product with an active item and an inactive item gives
     * one group with one ticket, and both selectedTariffProduct and unselectedTariffProduct end up
     * true. When preSelection is false, inactive items become tickets too.
     */
    public TariffDetails buildDetails(Context context, Navigator navigator, PushAboOptions tariffInfo, boolean preSelection, String url) {
        List<TicketGroup> ticketGroups = new ArrayList<>();
        List<RouteMessage> notesList = new ArrayList<>();
        // Stays true only when no fare set holds any item at all, whether active or not.
        boolean noTariffProduct = true;
        boolean selectedTariffProduct = false;
        boolean unselectedTariffProduct = false;
        if (tariffInfo != null) {
            for (Product product : tariffInfo.getFareSets()) {
                List<TariffTicket> tickets = new ArrayList<>();
                for (RouteSummary summary : product.getParts()) {
                    for (ProductInfo info : summary.getItems()) {
                        if (!info.isActive()) {
                            if (preSelection) {
                                unselectedTariffProduct = true;
                                noTariffProduct = false;

                                // Skips the ticket entirely; the flags above were already set for
                                // it.
                                continue;
                            } else {
                                unselectedTariffProduct = true;
                            }
                        } else selectedTariffProduct = true;
                        TariffTicket ticket = buildTicket(context, navigator, tariffInfo, info, url);
                        ticket.messages = summary.getParts();
                        ContentBundle contentRef = summary.getExternalInfo();
                        // The result of findTariffOffer is dereferenced, so it must be non-null
                        // whenever the ref has main content.
                        if (contentRef != null && contentRef.getContent() != null) {
                            ContentItem contentItem = AppUtils.findTariffOffer(context, navigator, contentRef, tariffInfo);
                            ticket.externalContent = contentItem;
                            contentItem.attachment = ticket;
                        }
                        tickets.add(ticket);
                        noTariffProduct = false;
                    }
                }
                String name = product.getName();
                String description = product.getDescription();
                if (!tickets.isEmpty()) {
                    ticketGroups.add(new TicketGroup(name, description, tickets, product.getIconName(), product.getItems()));
                }
            }
        }
        // These defaults stay in place for a null tariffInfo: no contents and an empty message
        // list.
        ContentItem externalContent = null;
        List<RouteMessage> routes = notesList;
        ContentItem internalContent = null;
        if (tariffInfo != null) {
            externalContent = buildContent(context, tariffInfo.getExternalContent(), navigator, tariffInfo, url);
            internalContent = buildContent(context, tariffInfo.getInternalContent(), navigator, tariffInfo, url);
            routes = tariffInfo.getMessages();
        }
        // Shows the note only when nothing was found and the config enables it, with false as the
        // default.
        boolean showTariffNoteNoTariffAvailable = noTariffProduct && AppConfig.instance.getBoolean("DETAILS_TARIFF_NOTE_NO_TARIFF", false);
        // The ternary binds after the &&. If the HCI version is below 1.24 and ticketing system 4
        // is configured, the flag means at least one ticket group exists; in every other case it
        // copies unselectedTariffProduct.
        boolean showTariffInfo = app.common.AppUtils.getHciVersionNumber() < 1.24 && AppConfig.instance.preferences.getInt("TICKETING_SYSTEM", 0) == 4 ? !ticketGroups.isEmpty() : unselectedTariffProduct;
        showTariffInfo = showTariffInfo && AppConfig.instance.getBoolean("DETAILS_TARIFF_QUICK_ACTION_SHOW", true);
        // From HCI 1.24 on, the quick action needs an extra config opt-in, which defaults to
        // false.
        showTariffInfo = showTariffInfo && (app.common.AppUtils.getHciVersionNumber() < 1.24 || AppConfig.instance.getBoolean("DETAILS_TARIFF_QUICK_ACTION_SHOW_FROM_HCI_1_24", false));
        // The constructor's arguments are positional: selectedTariffProduct goes to
        // hasSelectedTariff, showTariffInfo to showFilters, unselectedTariffProduct to
        // showQuickAction and the note flag to showNoTariffNote.
        return new TariffDetails(ticketGroups, routes, selectedTariffProduct, showTariffInfo, unselectedTariffProduct, showTariffNoteNoTariffAvailable, externalContent, internalContent);
    }

    /**
     * Returns null for a null bundle. Otherwise it wraps the found content in a TariffTicket that
     * holds only content, product data and url, and it dereferences both tariffInfo and the found
     * item.
     */
    public final @Nullable
    ContentItem buildContent(Context context, @Nullable ContentBundle external, Navigator navigator, PushAboOptions tariffInfo, String requestHash) {
        ContentItem contentItem;
        if (external != null) {
            contentItem = AppUtils.findTariffOffer(context, navigator, external, tariffInfo);
            TariffProductData productData = tariffInfo.getTariffProduct(contentItem.url);
            String url = null;
            // The requestHash is kept as the url only for TARIFF_WITH_WEB content; every other
            // type gets null.
            if (contentItem.contentType.equals(ContentType.TARIFF_WITH_WEB))
                url = requestHash;
            TariffTicket tariffTicket = new TariffTicket(null, null, null, null, null, contentItem, productData, url);
            contentItem.attachment = tariffTicket;
        } else contentItem = null;
        return contentItem;
    }

    /**
     * From HCI 1.21 on, the target comes from the item's external content bundle. Before 1.21, it
     * comes from the item number and the configured ticketing system. In both cases a missing
     * category falls back to the string resource as the buy label.
     */
    public final TariffTicket buildTicket(Context context, Navigator navigator, PushAboOptions tariffInfo, ProductInfo ticket, String requestHash) {
        String name = ticket.getName();
        String description = ticket.getDescription();
        String price = AppUtils.formatPriceText(context, ticket.getPrice());
        String validity = ticket.getCode();
        String buyLabel = ticket.getCategory();
        if (buyLabel == null) {
            buyLabel = context.getString(R.string.haf_ticket_buy);
        }
        if (app.common.AppUtils.getHciVersionNumber() >= 1.21) {
            // Both this result and tariffInfo are dereferenced, so neither may be null on this
            // path.
            ContentItem contentItem = AppUtils.findTariffOffer(context, navigator, ticket.getExternal(), tariffInfo);
            String url = null;
            if (contentItem.contentType.equals(ContentType.TARIFF_WITH_WEB))
                url = requestHash;
            TariffProductData tariffProduct = tariffInfo.getTariffProduct(contentItem.url);
            TariffTicket tariffTicket = new TariffTicket(name, description, price, validity, buyLabel, contentItem, tariffProduct, url);
            // Without attributes, the ticket keeps its empty default parameter map.
            if (ticket.getAttributes() != null)
                tariffTicket.parameters = ticket.getAttributes();
            return tariffTicket;
        }
        // HCI versions before 1.21
        String identifier = ticket.getNumber();
        // Looked up before the emptiness check, so getTariffProduct also receives a null or empty
        // identifier.
        TariffProductData tariffProduct = tariffInfo.getTariffProduct(identifier);
        if (identifier == null || identifier.isEmpty()) {
            // An empty identifier can lead only to the EOS shop, and only when product data exists
            // for it.
            if (tariffProduct != null && AppUtils.isTicketingSystem(TicketingSystem.EOS)) {
                ContentItem contentItem = new ContentItem();

                TicketEosConnector eos = AppUtils.createTicketingConnector(TicketEosConnector.class);
                // A product that is not a flat fare always qualifies; a flat fare qualifies only
                // if isTicketAvailable is true. Otherwise the ContentItem keeps its defaults.
                if (eos != null && (!tariffProduct.isFlatFare() || eos.isTicketAvailable(context, tariffProduct))) {
                    contentItem.url = null;
                    contentItem.contentType = ContentType.TARIFF_WITH_EOS_MOBILE_SHOP;
                }

                // Tickets with an empty identifier never carry the requestHash.
                return new TariffTicket(name, description, price, validity, buyLabel, contentItem, tariffProduct, null);
            } else {
                // Without EOS product data, the ticket gets a default ContentItem and no product
                // data.
                return new TariffTicket(name, description, price, validity, buyLabel, new ContentItem(), null, null);
            }
        } else {
            ContentItem contentItem = new ContentItem();
            // Under LIB, the identifier becomes the url only when a connector can be created;
            // otherwise the item keeps its defaults.
            if (AppUtils.isTicketingSystem(TicketingSystem.LIB)) {
                TicketService ticketingConnector = AppUtils.createTicketingConnector(TicketService.class);
                if (ticketingConnector != null) {
                    contentItem.url = identifier;
                    contentItem.contentType = ContentType.TARIFF_WITH_BYTEMARK;
                }
            } else if (AppUtils.isTicketingSystem(TicketingSystem.EOS)) {
                TicketEosConnector eos = AppUtils.createTicketingConnector(TicketEosConnector.class);
                // Unlike the empty-identifier path, this one checks the product for null here,
                // because the lookup may have failed.
                if (eos != null && tariffProduct != null && (!tariffProduct.isFlatFare() || eos.isTicketAvailable(context, tariffProduct))) {
                    contentItem.url = null;
                    contentItem.contentType = ContentType.TARIFF_WITH_EOS_MOBILE_SHOP;
                }
            } else {
                // With any other ticketing system, the identifier is treated as an external url.
                contentItem.url = identifier;
                contentItem.contentType = ContentType.URL_EXT;
            }
            return new TariffTicket(name, description, price, validity, buyLabel, contentItem, tariffProduct, requestHash);
        }
    }

    /**
     * One offer as shown in a pager page. getItems2 exposes the optional details as a list of zero
     * or one element.
     */
    public static class TariffInfoBox implements ItemContainer {
        public String title;
        public String description;
        public String iconName;
        /**
         * Holds the offer's raw products. The click handler navigates to the overview only when
         * this collection is non-empty.
         */
        public Collection<Product> ticketGroups;
        /**
         * Stays empty unless the full constructor formats a price.
         */
        public String price = "";
        public String priceDetail;
        public String priceNote;
        public String iconUrl;
        public final List<RouteMessage> messages;
        public @Nullable
        String fromStation, toStation;
        public @Nullable
        TariffDetails details;
        public ContentItem externalContent;

        public TariffInfoBox() {
            this.messages = new ArrayList<>();
        }

        /**
         * The messages list is stored as given rather than copied.
         */
        public TariffInfoBox(Context context, final String title, final String description, final String iconName,
                      final Price price, final String iconUrl, List<RouteMessage> messages) {
            this.title = title;
            this.description = description;
            this.iconName = iconName;
            this.price = AppUtils.formatPriceText(context, price);
            // priceDetail and priceNote stay null for a missing price; price itself is formatted
            // even then.
            this.priceDetail = price != null ? price.getAmount() : null;
            this.priceNote = price != null ? price.getFormatted() : null;
            this.iconUrl = iconUrl;
            this.messages = messages;
        }

        /**
         * Builds a new list on each call, so callers cannot change details through it.
         */
        @Override
        public List<? extends MessageHolder> getItems2() {
            List<TariffDetails> items = new ArrayList<>();
            if (details != null) {
                items.add(details);
            }
            return items;
        }

        @Override
        public RouteMessage getMessage(int index) {
            return messages.get(index);
        }

        @Override
        public int getMessageCount() {
            return messages.size();
        }

    }

    /**
     * infoBoxes stays null until assigned, and getItems2 then returns null.
     */
    public static class TariffGroup implements ItemContainer {
        public String title;
        public List<TariffInfoBox> infoBoxes;
        /**
         * Starts empty; buildTariffInfoBoxes replaces it with the group's copied messages.
         */
        public List<RouteMessage> messages = new ArrayList<>();

        public TariffGroup() {
        }

        @Override
        public List<? extends MessageHolder> getItems2() {
            return infoBoxes;
        }

        @Override
        public RouteMessage getMessage(int index) {
            return messages.get(index);
        }

        @Override
        public int getMessageCount() {
            return messages.size();
        }
    }

    /**
     * Holds the tickets of one product; getItems2 returns the tickets list itself, not a copy.
     */
    public static class TicketGroup implements ItemContainer {
        public final String name;
        public final String description;
        public final List<TariffTicket> tickets;
        public final String iconName;
        /**
         * buildDetails and buildTariffInfoBoxes fill this from product.getItems().
         */
        public final List<RouteMessage> messages;

        public TicketGroup(String name, String description, List<TariffTicket> tickets, String iconName, List<RouteMessage> messages) {
            this.name = name;
            this.description = description;
            this.tickets = tickets;
            this.iconName = iconName;
            this.messages = messages;
        }

        @Override
        public List<? extends MessageHolder> getItems2() {
            return tickets;
        }

        @Override
        public RouteMessage getMessage(int index) {
            return messages.get(index);
        }

        @Override
        public int getMessageCount() {
            return messages.size();
        }
    }

    /**
     * One purchasable item. tariffContent is the target the ticket acts on, and externalContent is
     * optional extra information.
     */
    public static class TariffTicket implements MessageHolder {
        public final String name;
        public final String description;
        public final String price;
        public final String validity;
        public final String buyLabel;
        public final ContentItem tariffContent;
        public final TariffProductData productData;
        public final String url;
        /**
         * Set by the builders only when the summary's external info has main content; otherwise it
         * stays null.
         */
        public ContentItem externalContent;
        public Map<String, List<String>> parameters = new HashMap<>();
        public List<RouteMessage> messages = new ArrayList<>();

        /**
         * tariffContent must not be null, because the constructor writes its attachment field.
         */
        public TariffTicket(String name, String description, String price, String validity, String buyLabel,
                     ContentItem tariffContent, TariffProductData productData, @Nullable String url) {
            this.name = name;
            this.description = description;
            this.price = price;
            this.validity = validity;
            this.buyLabel = buyLabel;
            this.tariffContent = tariffContent;
            // Links the content back to this ticket, so a handler that gets only the ContentItem
            // can reach the ticket.
            this.tariffContent.attachment = this;
            this.productData = productData;
            this.url = url;
        }

        /**
         * Depends only on the content type of tariffContent, not on url or price.
         */
        public boolean isRequestable() {
            return AppUtils.isUrlType(tariffContent.contentType);
        }

        @Override
        public RouteMessage getMessage(int index) {
            return messages.get(index);
        }

        @Override
        public int getMessageCount() {
            return messages.size();
        }

        public ContentItem getExternalContent() {
            return externalContent;
        }
    }

    /**
     * The top-level details of a tariff view. getItems2 returns the ticket groups list itself.
     */
    public static class TariffDetails implements ItemContainer {
        @NonNull
        public final List<TicketGroup> groups;
        public final boolean showFilters;
        public final boolean showNoTariffNote;
        public final boolean showQuickAction;
        public final boolean hasSelectedTariff;
        public final ContentItem externalContent;
        public final ContentItem secondaryContent;
        public final List<RouteMessage> messages;

        /**
         * Stores the lists without copying them.
         */
        public TariffDetails(@NonNull List<TicketGroup> groups, List<RouteMessage> messages, boolean hasSelectedTariff, boolean showFilters,
                      boolean showQuickAction, boolean showNoTariffNote, ContentItem externalContent,ContentItem secondaryContent) {
            this.groups = groups;
            this.hasSelectedTariff = hasSelectedTariff;
            this.showFilters = showFilters;
            this.showNoTariffNote = showNoTariffNote;
            this.showQuickAction = showQuickAction;
            this.externalContent = externalContent;
            this.secondaryContent = secondaryContent;
            this.messages = messages;
        }

        @Override
        public List<? extends MessageHolder> getItems2() {
            return groups;
        }

        @Override
        public RouteMessage getMessage(int index) {
            return messages.get(index);
        }

        @Override
        public int getMessageCount() {
            return messages.size();
        }
    }
}
