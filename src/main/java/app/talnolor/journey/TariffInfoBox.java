/*
 * Builds an offer from an HCI tariff info box. It copies the text fields, wraps the external
 * content and resolves fare-set references into products from the list passed in. It takes the
 * icon only when its index is in range, wraps the price if there is one, and collects the box's
 * messages. The count getters return the section references, with -1 when a reference is absent.
 */
package app.talnolor.journey;

import app.push.subscription.Offer;
import app.push.subscription.Price;
import app.push.subscription.Product;
import app.push.subscription.ContentBundle;
import app.push.subscription.RouteMessage;

import app.hci.util.HciUtils;
import app.util.AppUtils;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCITariffInfoBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class TariffInfoBox implements Offer {

    public final List<RouteMessage> messages = new ArrayList<>();

    public String title;
    public ExternalContent externalContent;
    public String subline;
    public String description;
    public HCIIcon icon;
    public Price price;
    public Integer fromSectionRef;
    public Integer toSectionRef;
    public final Collection<Product> fareSets;

    public TariffInfoBox(HCICommon c, List<Product> fareSets, HCITariffInfoBox infoBox) {
        this.title = infoBox.getTitle();
        this.externalContent = ExternalContent.create(infoBox.getExtCont());
        this.subline = infoBox.getSubline();
        this.description = infoBox.getDescription();
        // These checks throw when fareSets, the reference list or any single reference is null.
        Intrinsics.checkParameterIsNotNull(fareSets, "fareSets");
        Intrinsics.checkParameterIsNotNull(infoBox, "infoBox");
        Iterable<Integer> fareSetRefL = infoBox.getFareSetRefL();
        Intrinsics.checkExpressionValueIsNotNull(fareSetRefL, "infoBox.fareSetRefL");
        // The initial capacity comes from AppUtils.collectionSizeOrDefault, with 10 as the
        // default.
        ArrayList<Product> products = new ArrayList<>(AppUtils.collectionSizeOrDefault(fareSetRefL, 10));
        for (Integer it : fareSetRefL) {
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            // Each reference indexes the passed fareSets list. Order and duplicates are kept. For
            // example, references [2, 0] give fareSets[2] followed by fareSets[0].
            products.add(fareSets.get(it.intValue()));
        }
        this.fareSets = products;
        Integer icoX = infoBox.getIcoX();
        // The icon is used only when 0 ≤ icoX < the icon list's size. For example, with three
        // icons and icoX 3, the icon is null.
        this.icon = icoX != null && c.getIcoL().size() > icoX && icoX >= 0 ? c.getIcoL().get(icoX) : null;
        // Without a source price, price stays null.
        if (infoBox.getPrice() != null) {
            this.price = new TariffPrice(infoBox.getPrice());
        }
        this.fromSectionRef = infoBox.getFSecRefX();
        this.toSectionRef = infoBox.getTSecRefX();
        HciUtils.addHciMessages(this.messages, infoBox.getMsgL(), c, false, null);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getSubtitle() {
        return subline;
    }

    @Override
    public int getMinCount() {
        // The minimum count is the to-section reference, or -1 when it is absent.
        return toSectionRef != null ? toSectionRef : -1;
    }

    @Override
    public int getMaxCount() {
        // The maximum count is the from-section reference, or -1 when it is absent.
        return fromSectionRef != null ? fromSectionRef : -1;
    }

    @Override
    public ContentBundle getExternalContent() {
        return externalContent;
    }

    @Override
    public String getIcon() {
        return icon != null ? icon.getRes() : null;
    }

    @Override
    public RouteMessage getMessage(int index) {
        return messages.get(index);
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public Price getPrice() {
        return this.price;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public Collection<Product> getProducts() {
        return fareSets;
    }
}
