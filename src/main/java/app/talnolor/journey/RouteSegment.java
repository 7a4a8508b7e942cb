/*
 * Adapts one GIS route segment to the Stop interface, pairing it with the common tables. The
 * constructor resolves the segment's remark references and messages once; the getters then read
 * the segment directly, with polyS returned by getStopNumber and polyE by getIndex.
 */
package app.talnolor.journey;

import app.display.RemarkAttribute;
import app.display.ResultEntry;
import app.display.ResultList;
import app.hci.util.HciUtils;
import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stop;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIGisRouteSegment;
import de.talnolor.hci.model.HCIRemark;

import java.util.ArrayList;
import java.util.List;

public class RouteSegment
implements Stop {
    public ResultList<Attribute> attributes;
    public final HCICommon common;
    public HCIGisRouteSegment segment;
    public List<RouteMessage> messages;

    public RouteSegment(HCIGisRouteSegment segment, HCICommon common) {
        this.attributes = new ResultList<Attribute>();
        this.segment = segment;
        this.common = common;
        // Each reference indexes the common remark list; attributes keep reference order, carry
        // the remark's code and priority, and an empty text.
        for (Integer remarkIndex : segment.getRRefL()) {
            HCIRemark remark = common.getRemL().get(remarkIndex);
            ResultList<Attribute> resultList = this.attributes;
            RemarkAttribute remarkAttribute = new RemarkAttribute(remark.getCode(), "", remark.getPrio());
            ResultEntry<Attribute> entry = new ResultEntry<Attribute>(remarkAttribute);
            resultList.entries.add(entry);
        }
        this.messages = new ArrayList<RouteMessage>();
        // Segment messages are converted with no name passed along.
        HciUtils.addHciMessages(this.messages, segment.getMsgL(), common, false, null);
    }

    @Override
    public int getStopNumber() {
        return this.segment.getPolyS();
    }

    @Override
    public String getStopId() {
        return this.segment.getManTx();
    }

    @Override
    public IndexedList<Attribute> getAttributes() {
        return this.attributes;
    }

    @Override
    public int getDistance() {
        return this.segment.getDist();
    }

    @Override
    public RouteMessage getMessage(int index) {
        return this.messages.get(index);
    }

    @Override
    public int getMessageCount() {
        return this.messages.size();
    }

    @Override
    public String getName() {
        return this.segment.getName();
    }

    @Override
    public String getPlace() {
        HCIGisRouteSegment segment = this.segment;
        // Null unless the icon index is present, non-negative and within the common icon list;
        // otherwise returns that icon's res value.
        if (segment != null && segment.getIcoX() != null && this.segment.getIcoX() >= 0 && this.common.getIcoL() != null && this.common.getIcoL().size() > this.segment.getIcoX()) {
            return this.common.getIcoL().get(this.segment.getIcoX()).getRes();
        }
        return null;
    }

    @Override
    public int getIndex() {
        return this.segment.getPolyE();
    }
}
