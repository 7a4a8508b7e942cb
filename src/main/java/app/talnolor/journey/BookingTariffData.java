/*
 * Wraps one booking object from an HCI booking result as a tariff product. The constructor walks
 * the booking-object group tree, following child groups whose path is a prefix of the wanted path,
 * and then looks in the group it ends on for a leaf whose path equals it exactly. The getters
 * resolve the leaf's fare-entity indices against the fare common's entity list and return the
 * first ID of each entry. When no leaf matches, bookingObj stays null and every getter falls back
 * to null, 0 or false.
 */
package app.talnolor.journey;

import app.hci.util.HciUtils;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Marker;

import de.talnolor.data.TalnolorDataTypes.TicketingLibraryType;
import de.talnolor.data.TariffProductData;
import de.talnolor.hci.model.HCIBookingObj;
import de.talnolor.hci.model.HCIBookingObjGroup;
import de.talnolor.hci.model.HCIBookingResult;
import de.talnolor.hci.model.HCIFareCommon;
import de.talnolor.hci.model.HCIFareEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookingTariffData implements TariffProductData {

    /**
     * Path of the wanted leaf; the constructor compares it against group and leaf paths.
     */
    public String path;
    public String reconstructionKey;
    /**
     * Shared fare-entity list that the index fields of bookingObj refer to.
     */
    public HCIFareCommon fareCommon;
    /**
     * Matched leaf, or null when the tree walk finds no exact match.
     */
    public HCIBookingObj bookingObj;

    public BookingTariffData(HCIBookingResult br, String path, String reconstructionKey) {
        this.fareCommon = br.getCommon();
        this.path = path;
        this.reconstructionKey = reconstructionKey;

        HCIBookingObjGroup bog = br.getBOG();
        outer:
        while (true) {
            // The descent stops when there is no group or the group has no child list. For
            // example, path "a/b/c" descends through the children "a" and then "a/b", and stops
            // when "a/b" has no children.
            if (bog == null || bog.getBOGL() == null) {
                //Leaf überschritten
                break;
            }
            List<HCIBookingObjGroup> bogs = bog.getBOGL();
            for (int i = 0; i < bogs.size(); i++) {
                String objPath = bogs.get(i).getP();
                // The first child whose path is a prefix of the wanted path wins, so later
                // siblings are never tried. Children with a null path are skipped.
                if (objPath != null && path.startsWith(objPath)) {
                    // If a group's path equals the wanted path, the constructor returns with
                    // bookingObj still null.
                    if (objPath.equals(path))
                        return; //right Gruppenpfad ohne Leaf gefunden
                    bog = bogs.get(i);
                    //im Unterverzeichnis weitersuchen
                    continue outer;
                }
            }
            // No child matched, so the descent ends and the current group is searched for leaves.
            break;
        }
        // Only the group where the descent stopped is searched, and a leaf needs an exact path
        // match.
        if (bog != null && bog.getBOL() != null) {
            List<HCIBookingObj> bol = bog.getBOL();
            for (int i = 0; i < bol.size(); i++) {
                if (path.equals(bol.get(i).getP())) {
                    this.bookingObj = bol.get(i);
                    return;
                }
            }
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getReconstructionKey() {
        return reconstructionKey;
    }

    @Override
    public String getTariffLevelIdentifier() {
        if (bookingObj == null) return null;
        // LVL is looked up in the fare-entity list through HciUtils.getItemOrNull. A null lookup
        // result gives null.
        HCIFareEntity fe = HciUtils.getItemOrNull(fareCommon.getFEL(), bookingObj.getLVL());
        return fe != null ? fe.getID().get(0) : null;
    }

    @Override
    public String getProductIdentifier() {
        if (bookingObj == null) return null;
        Integer prdIdx = bookingObj.getPRD();
        // A null or negative PRD means there is no product. Any other value indexes the
        // fare-entity list directly through List.get.
        if (prdIdx == null || prdIdx < 0) return null;
        HCIFareEntity fe = fareCommon.getFEL().get(prdIdx);
        return fe.getID().get(0);
    }

    @Override
    public int getQuantity() {
        // Each booking object counts as a single item.
        return 1;
    }

    @Override
    public int getPrice() {
        return bookingObj != null && bookingObj.getPRC() != null ? bookingObj.getPRC().getAMT() : 0;
    }

    @Override
    public String getCurrency() {
        return bookingObj != null && bookingObj.getPRC() != null ? bookingObj.getPRC().getCUR() : null;
    }

    @Override
    public String getComfortLevelIdentifier() {
        return bookingObj != null && bookingObj.getFP() != null ? bookingObj.getFP().getCC() : null;
    }

    @Override
    public String getCustomerTypeIdentifier() {
        if (bookingObj == null) return null;
        HCIFareEntity fe = HciUtils.getItemOrNull(fareCommon.getFEL(), bookingObj.getCT());
        return fe != null ? fe.getID().get(0) : null;
    }

    @Override
    public String getProductOwnerIdentifier() {
        return bookingObj != null ? bookingObj.getFS() : null;
    }

    @Override
    public boolean isFlatFare() {
        return bookingObj != null && bookingObj.getFF();
    }

    @Override
    public Date getValidityBegin() {
        // Both the begin date and the begin time must be present, otherwise the result is null.
        if (bookingObj == null || bookingObj.getTV() == null || bookingObj.getTV().getBD() == null || bookingObj.getTV().getBT() == null)
            return null;
        // The parsed date becomes a day count since 1980 and is joined with the parsed time before
        // conversion to a Date.
        TalnolorDateTime talnolorDate = TalnolorDateTime.ofHourMinute(HciUtils.parseHciDate(bookingObj.getTV().getBD()).daysSince1980(), HciUtils.parseHciTime(bookingObj.getTV().getBT()));
        return talnolorDate.toDate();
    }

    @Override
    public TicketingLibraryType requiredLibrary() {
        return TicketingLibraryType.EOS;
    }

    @Override
    public List<String> getTariffZoneIdentifiers() {
        if (bookingObj == null || bookingObj.getSV() == null) return null;
        List<Integer> vl = bookingObj.getSV().getVL();
        // A missing or empty zone list gives null, not an empty list.
        if (vl == null || vl.isEmpty()) return null;
        List<String> zones = new ArrayList<>();
        for (int i = 0; i < vl.size(); i++) {
            // Each zone index is mapped to the first ID of its fare entity, keeping the order of
            // the list. For example, [4, 2] gives the IDs of entries 4 and 2, in that order.
            zones.add(fareCommon.getFEL().get(vl.get(i)).getID().get(0));
        }
        return zones;
    }

    @Override
    public Marker getStartLocation() {
        if (bookingObj == null || bookingObj.getSV() == null) return null;
        HCIFareEntity fe = HciUtils.getItemOrNull(fareCommon.getFEL(), bookingObj.getSV().getOS());
        return fe != null ? new FareLocation(fe) : null;
    }

    @Override
    public Marker getViaLocation() {
        // A via location is never reported.
        return null;
    }

    @Override
    public Marker getDestinationLocation() {
        if (bookingObj == null || bookingObj.getSV() == null) return null;
        HCIFareEntity fe = HciUtils.getItemOrNull(fareCommon.getFEL(), bookingObj.getSV().getDS());
        return fe != null ? new FareLocation(fe) : null;
    }

}
