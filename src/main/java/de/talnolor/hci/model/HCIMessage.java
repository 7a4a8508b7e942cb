/*
 * Links one message to its target by index: type names the kind (HIM, REM or TRAF), himX, remX and
 * trfMsgX are separate nullable indexes, and fIdx and tIdx bound a stop range. Instances are
 * read-only and appear in the msgL lists of stops, locations and products.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A message reference: to a remark, service message or traffic message, for a stop range.
 */
public class HCIMessage {

    /**
     * Nothing here ties type to which of the three index fields is set, so a reader picks the
     * index itself and must null-check it.
     */
    private Integer fIdx;
    private Integer himX;
    private Integer prio;
    private Integer remX;
    private Integer sort;
    private HCIMessageStyleType sty;
    private Integer tIdx;
    /**
     * Starts empty; its tags compare by their text through HCIMessageTagType.equals and hashCode.
     */
    private List<HCIMessageTagType> tagL = new ArrayList<>();
    private Integer trfMsgX;
    private HCIColor txtC;
    private HCIMessageType type;

    public Integer getFIdx() {
        return fIdx;
    }

    public Integer getHimX() {
        return himX;
    }

    public Integer getPrio() {
        return prio;
    }

    public Integer getRemX() {
        return remX;
    }

    public Integer getSort() {
        return sort;
    }

    public HCIMessageStyleType getSty() {
        return sty;
    }

    public Integer getTIdx() {
        return tIdx;
    }

    public List<HCIMessageTagType> getTagL() {
        return tagL;
    }

    public Integer getTrfMsgX() {
        return trfMsgX;
    }

    public HCIColor getTxtC() {
        return txtC;
    }

    public HCIMessageType getType() {
        return type;
    }
}
