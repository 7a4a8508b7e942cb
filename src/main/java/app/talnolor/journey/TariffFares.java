/*
 * Wraps one tariff fare set from a route response as a Product, exposing its name, description,
 * messages, fares and icon. The constructor collects the set's messages only when common data is
 * present. It wraps each fare as TariffFareData with a highlight flag, and defers the icon lookup
 * in a Lazy that checks the set's icon index against the common icon list. The accessors return
 * these prepared values.
 */
package app.talnolor.journey;

import app.hci.util.HciUtils;
import app.push.subscription.Product;
import app.push.subscription.RouteMessage;
import app.util.AppUtils;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCITariffFare;
import de.talnolor.hci.model.HCITariffFareSet;
import de.talnolor.hci.model.HCITariffRef;
import de.talnolor.hci.model.HCITariffRefType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TariffFares implements Product {
    public HCICommon common;
    public HCITariffFareSet fareSet;

    public final List<TariffFareData> fares;
    public final String name;
    public final String description;
    public final List<RouteMessage> messages;
    public final Lazy<String> iconName;
    public TariffFares(HCITariffFareSet hciTariffFareSet, final HCICommon common, boolean displayAllFares, final List<? extends HCITariffRef> refs)
    {
        this.fareSet = hciTariffFareSet;
        this.common = common;

        List<RouteMessage> tmpMessages = new ArrayList<>();

        // Without common data no messages are added, so messages is an empty list rather than null
        // and getMessageCount returns 0.
        if(this.common != null)
            HciUtils.addHciMessagesWithDefaults(tmpMessages, this.fareSet.getMsgL(), this.common, false, null, 0, 16, null);

        messages = tmpMessages;
        List<HCITariffFare> fareList = fareSet.getFareL();
        List<TariffFareData> tmpFares = new ArrayList<>(AppUtils.collectionSizeOrDefault(fareList, 10));
        // Position of the current fare in fareList, compared against each tariff ref's fare index.
        int index = 0;
        for (HCITariffFare tariffFare : fareList) {
            HCICommon fareCommon = this.common;
            boolean shouldHighlight = true;
            // When displayAllFares is false, a fare is highlighted only if some ref has type F and
            // a fare index equal to its position. For example, refs holding one F ref with fareX 1
            // highlight only the second fare, and null or empty refs highlight none. Refs of other
            // types are ignored.
            if (!displayAllFares) {
                // highlight only fares referenced by a fare-type tariff ref
                boolean referenced = false;
                if (refs != null && !refs.isEmpty()) {
                    Iterator<? extends HCITariffRef> it = refs.iterator();
                    while (it.hasNext()) {
                        HCITariffRef hciTariffRef = it.next();
                        Integer fareX;
                        // fareX is unboxed only after its null check, so refs without a fare index
                        // are skipped rather than failing.
                        if (hciTariffRef.getType() == HCITariffRefType.F && (fareX = hciTariffRef.getFareX()) != null && fareX == index) {
                            referenced = true;
                            break;
                        }
                    }
                }
                if (!referenced)
                    shouldHighlight = false;
            }
            tmpFares.add(new TariffFareData(fareCommon, tariffFare, shouldHighlight, refs));
            index++;
        }
        fares = tmpFares;

        // Resolves the icon resource name. It returns null when the icon index is absent or
        // negative, when it is not below the icon list size, when common or its icon list is
        // missing, or when the entry itself is null. For example, index 2 with two icons gives
        // null.
        final class IconLookup extends Lambda<String> implements Function0<String> {
            IconLookup() {
                super(0);
            }

            @Override
            public String invoke() {
                Integer icoX = TariffFares.this.fareSet.getIcoX();
                String iconRes = null;
                if (icoX != null) {
                    HCICommon lookupCommon = TariffFares.this.common;
                    List<HCIIcon> icons;
                    int size;
                    if (lookupCommon != null && (icons = lookupCommon.getIcoL()) != null) {
                        size = icons.size();
                    } else {
                        size = 0;
                    }
                    if (size > icoX && icoX >= 0) {
                        HCICommon iconCommon = TariffFares.this.common;
                        if (iconCommon != null) {
                            List<HCIIcon> iconList = iconCommon.getIcoL();
                            if (iconList != null) {
                                HCIIcon icon = iconList.get(icoX);
                                if (icon != null) {
                                    iconRes = icon.getRes();
                                }
                            }
                        }
                    }
                }
                return iconRes;
            }
        }
        
        // Stored as a Lazy, so getIconName reads the result through getValue instead of the
        // constructor calling the lookup itself.
        iconName = AppUtils.lazyValue(new IconLookup());

        name = fareSet.getName();
        description = fareSet.getDesc();
    }


    @Override
    public List<RouteMessage> getItems() {
        return messages;
    }


    @Override
    public Iterable getParts() {
        return fares;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIconName() {
        return this.iconName.getValue();
    }

    @Override
    public RouteMessage getMessage(int position) {
        // Throws for a position outside 0 to getMessageCount() minus one, as the backing list
        // does.
        return messages.get(position);
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public String getName() {
        return name;
    }
}
