/*
 * Describes one leg of a connection with its departure and arrival stops; the ride details sit in
 * jny and the way details in gis. childSecL holds further sections of this same class, so sections
 * can nest into a tree.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a connection: a ride (jny) or a walk, bike, car or transfer way (gis), with its
 * departure and arrival.
 */
public class HCIConSection {

    private HCIJourneyStop arr;
    /**
     * Nested sections; code that must see every section has to descend into these as well as walk
     * the outer list.
     */
    private List<HCIConSection> childSecL = new ArrayList<>();
    private HCIJourneyStop dep;
    private HCIGisRoute gis;
    /**
     * A Boolean wrapper, so it can be null besides true and false; unboxing it directly throws on
     * null, Boolean.TRUE.equals(hide) does not.
     */
    private Boolean hide;
    private HCIJourney jny;
    private List<HCIMessage> msgL = new ArrayList<>();
    private List<HCIJourney> parJnyL = new ArrayList<>();
    private String psCtxArrE;
    private String psCtxDepL;
    private HCIConSectionType type;

    public HCIJourneyStop getArr() {
        return arr;
    }

    public List<HCIConSection> getChildSecL() {
        return childSecL;
    }

    public HCIJourneyStop getDep() {
        return dep;
    }

    public HCIGisRoute getGis() {
        return gis;
    }

    public Boolean getHide() {
        return hide;
    }

    public HCIJourney getJny() {
        return jny;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public List<HCIJourney> getParJnyL() {
        return parJnyL;
    }

    public String getPsCtxArrE() {
        return psCtxArrE;
    }

    public String getPsCtxDepL() {
        return psCtxDepL;
    }

    public HCIConSectionType getType() {
        return type;
    }
}
