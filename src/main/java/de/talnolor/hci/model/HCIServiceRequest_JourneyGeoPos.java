/*
 * Collects the parameters of a journey position request: journey filters, maxJny, perSize and
 * perStep, the areas rect and ring, a train position mode, date and time strings and the onlyRT
 * flag. Rect and ring can both be set at once, since nothing makes them exclusive. Each setter
 * stores its argument as is, and nothing in the class validates or reads the fields.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the service method JourneyGeoPos.
 */
public class HCIServiceRequest_JourneyGeoPos extends HCIServiceRequest {

    /**
     * Starts as an empty list rather than null; setJnyFltrL replaces it with the caller's own list
     * object, and null is accepted too.
     */
    private List<HCIJourneyFilter> jnyFltrL = new ArrayList<>();
    private Integer maxJny;
    private Integer perSize;
    private Integer perStep;
    private HCIGeoRect rect;
    private HCIGeoRing ring;
    private HCIJourneyTrainPosMode trainPosMode;
    private String time;
    private String date;
    private Boolean onlyRT;

    public void setJnyFltrL(List<HCIJourneyFilter> jnyFltrL) {
        this.jnyFltrL = jnyFltrL;
    }

    public void setMaxJny(Integer maxJny) {
        this.maxJny = maxJny;
    }

    public void setPerSize(Integer perSize) {
        this.perSize = perSize;
    }

    public void setPerStep(Integer perStep) {
        this.perStep = perStep;
    }

    public void setRect(HCIGeoRect rect) {
        this.rect = rect;
    }

    public void setRing(HCIGeoRing ring) {
        this.ring = ring;
    }

    public void setTrainPosMode(HCIJourneyTrainPosMode trainPosMode) {
        this.trainPosMode = trainPosMode;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOnlyRT(Boolean onlyRT) {
        this.onlyRT = onlyRT;
    }
}
