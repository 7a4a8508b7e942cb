/*
 * Wraps an HCIJourney as a Part on top of ProductItem, which is built from the product that the
 * journey's product index selects in common's product list. Frequency data turns each listed
 * journey into a nested Journey whose realtime value is a JourneyInfo. Line styles resolve
 * draw-style indices in common, and notes resolve image URL indices. realtime stays null until a
 * caller sets it; getAllStops and isPrimary read it.
 */
package app.talnolor.journey;

import app.callback2.ProgressListener;
import app.push.subscription.display.FrequencyData;
import app.hci.util.HciUtils;
import app.push.net.HttpRequest;
import app.push.subscription.Identifier;
import app.push.subscription.LineInfo;
import app.push.subscription.Part;
import app.push.subscription.SectionList;

import de.talnolor.data.TalnolorDataTypes.ProblemState;
import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIDrawableLineStyle;
import de.talnolor.hci.model.HCIJourney;
import de.talnolor.hci.model.HCIJourneyFreq;
import de.talnolor.hci.model.HCIJourneySubscriptionState;
import de.talnolor.hci.model.HCIUrl;

import java.util.ArrayList;
import java.util.List;

public class Journey extends ProductItem implements Part {

    public final HCIJourney journey;
    public app.push.subscription.Journey realtime;

    public Journey(HCIJourney journey, HCICommon common) {
        super(HciUtils.getOrThrow(common.getProdL(), journey.getProdX()), common);
        this.journey = journey;
    }

    @Override
    public app.push.subscription.Journey getAllStops() {
        return realtime;
    }

    @Override
    public boolean isOpen() {
        return journey.getJid() != null && journey.getJid().length() > 0;
    }

    @Override
    public SectionList getOptions() {
        List<Part> options = null;
        HCIJourneyFreq freq = journey.getFreq();
        if (freq != null) {
            // FrequencyData is returned whenever freq exists, with null options when jnyL is null
            // or empty; e.g. minC 5, maxC 10 and no journeys give FrequencyData(5, 10, null).
            int min = freq.getMinC();
            int max = freq.getMaxC();
            List<HCIJourney> optionsList = freq.getJnyL();
            if (optionsList != null && optionsList.size() != 0) {
                options = new ArrayList<>(optionsList.size());
                for (int c = 0; c < optionsList.size(); c++) {
                    HCIJourney frequencyJourney = optionsList.get(c);
                    Journey subItem = new Journey(frequencyJourney, common);
                    // Each nested journey gets its realtime value at once, a JourneyInfo built
                    // with an empty list and two nulls, so isPrimary is true for it.
                    subItem.realtime = new JourneyInfo(frequencyJourney, common, new ArrayList<>(), null, null);
                    options.add(subItem);
                }
            }
            return new FrequencyData(min, max, options);
        }
        return null;
    }

    public final LineInfo getLineStyle(Integer styleId) {
        // A null or negative index, or a missing draw-style table, gives a default style;
        // otherwise styleId indexes the table directly.
        if (styleId == null || styleId < 0 || common.getLDrawStyleL() == null)
            return new HciLineStyle();
        HCIDrawableLineStyle drawStyle = common.getLDrawStyleL().get(styleId);
        return new HciLineStyle(common, drawStyle, product);
    }

    @Override
    public List<String> getNotes() {
        List<String> urls = new ArrayList<>();
        List<HCIUrl> urlList = common.getUrlL();
        // Each image index selects an entry in common's URL list, and the result keeps the
        // journey's order.
        for (Integer index : journey.getImgUrlL()) {
            urls.add(urlList.get(index).getUrl());
        }
        return urls;
    }

    @Override
    public ProblemState getProblemState() {
        return ProblemState.NOINFO;
    }

    @Override
    public String getSummary() {
        return journey.getDirTxt();
    }

    @Override
    public boolean isCancelled() {
        // True for any subscription state other than N, false when no state is set.
        return journey.getSubscr() != null && journey.getSubscr() != HCIJourneySubscriptionState.N;
    }

    @Override
    public void bind(HttpRequest requestFactory, ProgressListener progressListener) {
        requestFactory.createTask(true, this, progressListener).execute();
    }

    @Override
    public LineInfo getOrigin() {
        return getLineStyle(journey.getResLDrawStyleX());
    }

    @Override
    public LineInfo getDestination() {
        return getLineStyle(journey.getSumLDrawStyleX());
    }

    @Override
    public String getHeadline() {
        return null;
    }

    @Override
    public Identifier getInfo() {
        return new HciTextRef(journey.getJid());
    }

    @Override
    public boolean isPrimary() {
        return realtime != null;
    }
}
