/*
 * Summarizes part of a tariff result in a box with title, subline, description, price and
 * messages. fareSetRefL holds Integer references, and fSecRefX and tSecRefX are single optional
 * Integers; nothing here resolves them to objects or checks their range.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A summary box of a tariff result.
 */
public class HCITariffInfoBox {

    private String description;
    private HCIExternalContent extCont;
    private Integer fSecRefX;
    /**
     * Starts empty, so a box with no references yields an empty list rather than null.
     */
    private List<Integer> fareSetRefL = new ArrayList<>();
    private Integer icoX;
    private List<HCIMessage> msgL = new ArrayList<>();
    private HCITariffPrice price;
    private String subline;
    private Integer tSecRefX;
    private String title;

    public String getDescription() {
        return description;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }

    public Integer getFSecRefX() {
        return fSecRefX;
    }

    public List<Integer> getFareSetRefL() {
        return fareSetRefL;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public HCITariffPrice getPrice() {
        return price;
    }

    public String getSubline() {
        return subline;
    }

    public Integer getTSecRefX() {
        return tSecRefX;
    }

    public String getTitle() {
        return title;
    }
}
