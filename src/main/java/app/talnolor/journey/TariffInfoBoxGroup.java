/*
 * Groups tariff offers. It builds one TariffInfoBox per HCI info box, in source order, all
 * resolving against the same common block and fare-set list, and it collects the group's own
 * messages. The caption serves as the title.
 */
package app.talnolor.journey;

import app.push.subscription.ItemGroup;
import app.push.subscription.MessageHolder;
import app.push.subscription.Offer;
import app.push.subscription.Product;
import app.push.subscription.RouteMessage;

import app.hci.util.HciUtils;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCITariffInfoBox;
import de.talnolor.hci.model.HCITariffInfoBoxGroup;

import java.util.ArrayList;
import java.util.List;

public class TariffInfoBoxGroup implements ItemGroup {

    public List<Offer> boxes = new ArrayList<>();
    public final List<RouteMessage> messages = new ArrayList<>();

    public String caption;

    public TariffInfoBoxGroup(HCITariffInfoBoxGroup infoGroup, HCICommon c, List<Product> fareSets) {
        this.caption = infoGroup.getCaption();
        for (HCITariffInfoBox infoBox : infoGroup.getTariffInfoBoxL()) {
            boxes.add(new TariffInfoBox(c, fareSets, infoBox));
        }
        HciUtils.addHciMessages(this.messages, infoGroup.getMsgL(), c, false, null);
    }

    @Override
    public List<Offer> getOffers() {
        // Returns the live list, which is the same one getItems2 returns.
        return boxes;
    }

    @Override
    public List<? extends MessageHolder> getItems2() {
        // The boxes also serve as message holders, since each offer carries its own messages.
        return boxes;
    }

    @Override
    public String getTitle() {
        return caption;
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
