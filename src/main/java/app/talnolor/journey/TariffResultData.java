/*
 * Builds the push-options view of an HCI tariff result. It keeps the raw result and converts fare
 * sets, external and action-bar content, total price, variants, messages and info boxes once in
 * the constructor. Tariff references are spread per fare set by index, and each fare set gets both
 * a match flag and its own subset of refs. The order of construction matters because the info box
 * groups receive the finished fareSets list. Only getTariffProduct does work on demand: it builds
 * booking data from the stored result for a requested item.
 */
package app.talnolor.journey;

import app.push.subscription.Identifiable;
import app.push.subscription.ItemGroup;
import app.push.subscription.Price;
import app.push.subscription.Product;
import app.push.subscription.ContentBundle;
import app.push.subscription.PushAboOptions;
import app.push.subscription.RouteMessage;

import de.talnolor.data.TariffProductData;
import de.talnolor.hci.model.HCIBookingResult;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCITariffFareSet;
import de.talnolor.hci.model.HCITariffRef;
import de.talnolor.hci.model.HCITariffRefType;
import de.talnolor.hci.model.HCITariffResult;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class TariffResultData implements PushAboOptions {
    public final HCITariffResult tariffResult;
    public final String requestId;
    public final List<Product> fareSets;

    public final ContentBundle externalContent;
    public final ContentBundle actionBarContent;

    public final Price totalPrice;
    public final List<Identifiable> variants;

    public final Collection<ItemGroup> infoBoxes;
    public final ArrayList<RouteMessage> messages;

    /**
     * result must be non-null with a non-null fare set list. tariffRefs and common may be null.
     */
    public TariffResultData(HCITariffResult result, List<? extends HCITariffRef> tariffRefs, String requestId, HCICommon common) {
        this.tariffResult = result;
        this.requestId = requestId;

        List<HCITariffFareSet> fareSetL = result.getFareSetL();
        this.fareSets = IntStream.range(0, fareSetL.size()).<Product>mapToObj(fsIdx -> {
            HCITariffFareSet fs = fareSetL.get(fsIdx);

            // Only FS references count for the flag. For example, refs [FS with fareSetX 1] flag
            // fare set 1 and no other.
            boolean matchesRef = tariffRefs != null && !tariffRefs.isEmpty() && tariffRefs.stream().anyMatch(ref -> ref.getType() == HCITariffRefType.FS && ref.getFareSetX() != null && ref.getFareSetX() == fsIdx);

            // Unlike the flag, this keeps refs of every type whose fareSetX equals the index. It
            // is null when tariffRefs is null and empty when none match. Example: refs [FS 0, T
            // with fareSetX 0 and ticketX 1, FS 1] give fare set 0 the first two.
            List<HCITariffRef> preselectedRefs = tariffRefs != null ? tariffRefs.stream().filter(ref -> ref.getFareSetX() != null && ref.getFareSetX() == fsIdx).collect(Collectors.<HCITariffRef>toList()) : null;

            return new TariffFares(fs, common, matchesRef, preselectedRefs);
        }).collect(Collectors.toList());

        this.externalContent = ExternalContent.create(this.tariffResult.getExtCont());
        this.actionBarContent = ExternalContent.create(this.tariffResult.getExtContActionBar());

        this.totalPrice = TariffPrice.fromPrice(this.tariffResult.getTotalPrice());

        // null when the result has no variant list. A null entry becomes a pair of two nulls
        // instead of being dropped.
        this.variants = tariffResult.getVariantL() == null ? null : tariffResult.getVariantL().stream().<Identifiable>map(v -> new StringPair(v != null ? v.getText() : null, v != null ? v.getTrfCtx() : null)).collect(Collectors.toList());

        this.messages = new ArrayList<>();
        if (common != null) {
            HciUtils.addHciMessagesWithDefaults(this.messages, tariffResult.getMsgL(), common, false, null, 0, 16, null);
        }

        // Without common, infoBoxes ends up as an empty list, never null.
        Stream<ItemGroup> ibs = Stream.of();
        if (common != null) {
            // Needs fareSets to be assigned already, so this must stay after the fare set
            // conversion.
            ibs = tariffResult.getTariffInfoBoxGroupL() == null ? Stream.of() : tariffResult.getTariffInfoBoxGroupL().stream().<ItemGroup>map(ibg -> new TariffInfoBoxGroup(ibg, common, fareSets));
        }
        this.infoBoxes = ibs.collect(Collectors.toList());
    }

    @Override
    public TariffProductData getTariffProduct(String item) {
        HCIBookingResult bkgData = tariffResult.getBkgData();
        BookingTariffData bkg = null;
        if (bkgData != null && item != null) {
            try {
                // Built anew on each call, so repeated calls return distinct objects.
                bkg = new BookingTariffData(tariffResult.getBkgData(), item, requestId);
            } catch (Exception e) {
            }
        }

        return bkg;
    }

    @Override
    public Collection<ItemGroup> getInfoBoxes() {
        return infoBoxes;
    }

    @Override
    public Collection getFareSets() {
        return fareSets;
    }

    @Override
    public ContentBundle getExternalContent() {
        return externalContent;
    }

    @Override
    public ContentBundle getInternalContent() {
        // Serves the action-bar content as the internal content.
        return actionBarContent;
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public RouteMessage getMessage(int item) {
        // item must lie in 0 to getMessageCount() - 1, as ArrayList.get requires.
        return messages.get(item);
    }

    @Override
    public List getMessages() {
        return messages;
    }

    @Override
    public Price getTotalPrice() {
        return totalPrice;
    }

    @Override
    public List<Identifiable> getVariants() {
        return variants;
    }
}
