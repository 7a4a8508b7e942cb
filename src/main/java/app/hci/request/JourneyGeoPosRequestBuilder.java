/*
 * Builds JOURNEY_GEO_POS requests, either for a bounding rectangle with optional time, filters,
 * paging and train position mode taken from RequestOptions, or around a single point with fixed
 * limits. Both methods end in a single frame wrapped by the base class.
 */
package app.hci.request;

import android.text.TextUtils;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Part;
import app.data.request.geo.RequestOptions;
import app.hci.convert.JourneyGeoPosConverter;
import app.hci.tariff.TariffRequestProvider;

import de.talnolor.data.GeoRect;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.hci.model.HCICoord;
import de.talnolor.hci.model.HCIGeoRect;
import de.talnolor.hci.model.HCIGeoRing;
import de.talnolor.hci.model.HCIJourneyFilter;
import de.talnolor.hci.model.HCIJourneyFilterMode;
import de.talnolor.hci.model.HCIJourneyFilterType;
import de.talnolor.hci.model.HCIJourneyTrainPosMode;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIServiceMethod;
import de.talnolor.hci.model.HCIServiceRequest_JourneyGeoPos;

import app.hci.util.HciUtils;

import java.util.LinkedList;
import java.util.List;

public class JourneyGeoPosRequestBuilder extends BaseRequestBuilder {

    public JourneyGeoPosConverter helper = new JourneyGeoPosConverter();

    public JourneyGeoPosRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo info, TariffRequestProvider tariffProvider) {
        super(version, language, authentication, configuration, info, null);
    }

    /**
     * options and its bounds are dereferenced without a check, so both must be set. Each optional
     * field is only written when it holds a usable value, so unset options leave the matching
     * request fields empty.
     */
    public HCIRequest journeyGeoPosRect(RequestOptions options) {
        HCIServiceRequest_JourneyGeoPos h = new HCIServiceRequest_JourneyGeoPos();

        GeoRect bounds = options.bounds;

        HCIGeoRect rect = new HCIGeoRect();
        rect.setLlCrd(HciUtils.toHciCoord(bounds.lowerLeft));
        rect.setUrCrd(HciUtils.toHciCoord(bounds.upperRight));
        h.setRect(rect);

        TalnolorDateTime date = options.dateTime;
        // Date and time are set together from the same value, or not at all.
        if (date != null) {
            h.setTime(HciUtils.getHciTime(date, false));
            h.setDate(HciUtils.getHciDate(date));
        }

        // Zero or a negative count leaves maxJny unset.
        if (options.maxJourneys > 0) {
            h.setMaxJny(options.maxJourneys);
        }

        Part part = options.part;
        Connection connection = options.connection;
        String prods = options.getProducts();
        String stationFilter = options.stationFilter;

        // The filter list is only attached when a part, connection, product string or station
        // filter is present; otherwise jnyFltrL stays unset.
        if (connection != null || part != null || !TextUtils.isEmpty(prods) || !TextUtils.isEmpty(stationFilter)) {
            boolean includeProds = true;
            List<HCIJourneyFilter> filterList = new LinkedList<>();

            // Only one of part, connection and station filter is used, in that order of
            // precedence. A part or connection restricts to one journey and also suppresses the
            // product filter: a part plus a product string yields just the JID filter, while a
            // station filter plus the same string yields STATIONS and PROD.
            if (part != null) {
                HCIJourneyFilter filter = new HCIJourneyFilter();
                filter.setType(HCIJourneyFilterType.JID);
                filter.setMode(HCIJourneyFilterMode.INC);
                filter.setValue(part.getInfo().getKey());
                filterList.add(filter);
                includeProds = false;
            } else if (connection != null) {
                HCIJourneyFilter filter = new HCIJourneyFilter();
                filter.setType(HCIJourneyFilterType.CTX_RECON);
                filter.setMode(HCIJourneyFilterMode.INC);
                filter.setValue(connection.getReconstructionKey());
                filterList.add(filter);
                includeProds = false;
            } else if (!TextUtils.isEmpty(stationFilter)) {
                HCIJourneyFilter filter = new HCIJourneyFilter();
                filter.setType(HCIJourneyFilterType.STATIONS);
                filter.setMode(HCIJourneyFilterMode.INC);
                filter.setValue(stationFilter);
                filterList.add(filter);
            }

            if (includeProds && !TextUtils.isEmpty(prods)) {
                HCIJourneyFilter filter = new HCIJourneyFilter();
                filter.setType(HCIJourneyFilterType.PROD);
                // Products use BIT mode, unlike the other filters here, which use INC.
                filter.setMode(HCIJourneyFilterMode.BIT);
                filter.setValue(prods);
                filterList.add(filter);
            }

            // The attribute filter is added whatever the other filters are, as long as this block
            // runs.
            if (!TextUtils.isEmpty(options.attributeFilter)) {
                HCIJourneyFilter filter = new HCIJourneyFilter();
                filter.setType(HCIJourneyFilterType.ATTRJ);
                filter.setMode(HCIJourneyFilterMode.INC);
                filter.setValue(options.attributeFilter);
                filterList.add(filter);
            }

            h.setJnyFltrL(filterList);
        }

        int perSize = options.perSize;
        int perStep = options.perStep;

        // Paging is only sent when both size and step are positive; either one alone is ignored.
        if (perSize > 0 && perStep > 0) {
            h.setPerSize(perSize);
            h.setPerStep(perStep);
        }

        TalnolorDataTypes.ZugPosMode trainPosMode = options.trainPosMode;

        // Each listed ZugPosMode maps to the HCI mode of the same name; null or any other value
        // leaves trainPosMode unset.
        if (trainPosMode == TalnolorDataTypes.ZugPosMode.CALC) {
            h.setTrainPosMode(HCIJourneyTrainPosMode.CALC);
        } else if (trainPosMode == TalnolorDataTypes.ZugPosMode.CALC_REPORT) {
            h.setTrainPosMode(HCIJourneyTrainPosMode.CALC_REPORT);
        } else if (trainPosMode == TalnolorDataTypes.ZugPosMode.CALC_FOR_REPORT) {
            h.setTrainPosMode(HCIJourneyTrainPosMode.CALC_FOR_REPORT);
        } else if (trainPosMode == TalnolorDataTypes.ZugPosMode.CALC_FOR_REPORT_START) {
            h.setTrainPosMode(HCIJourneyTrainPosMode.CALC_FOR_REPORT_START);
        } else if (trainPosMode == TalnolorDataTypes.ZugPosMode.CALC_ONLY) {
            h.setTrainPosMode(HCIJourneyTrainPosMode.CALC_ONLY);
        } else if (trainPosMode == TalnolorDataTypes.ZugPosMode.REPORT_ONLY) {
            h.setTrainPosMode(HCIJourneyTrainPosMode.REPORT_ONLY);
        } else if (trainPosMode == TalnolorDataTypes.ZugPosMode.REPORT_ONLY_WITH_STOPS) {
            h.setTrainPosMode(HCIJourneyTrainPosMode.REPORT_ONLY_WITH_STOPS);
        }

        // onlyRT is always copied, unlike the optional fields above.
        h.setOnlyRT(options.onlyRt);

        return wrapService(h, HCIServiceMethod.JOURNEY_GEO_POS);
    }

    /**
     * Uses only options.location, which must be non-null. The ring has a max distance of -1, and
     * the request is capped at 15 journeys whatever the other options say.
     */
    public HCIRequest journeyGeoPosRing(RequestOptions options) {
        if (options.location == null) {
            throw new IllegalArgumentException("parameter may not be null");
        }

        HCIGeoRing r = new HCIGeoRing();
        r.setMaxDist(-1);

        HCICoord c = new HCICoord();
        c.setX(options.location.getX());
        c.setY(options.location.getY());
        r.setCCrd(c);

        HCIServiceRequest_JourneyGeoPos h = new HCIServiceRequest_JourneyGeoPos();

        h.setMaxJny(15);
        h.setRing(r);

        return wrapService(h, HCIServiceMethod.JOURNEY_GEO_POS);
    }

}
