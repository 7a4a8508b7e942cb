/*
 * Describes one location exchanged with the server, either read from a response or filled by the
 * client through the six setters for crd, extId, lid, name, type and eteId. Locations nest:
 * childLocL and entryLocL hold further HCILocation objects of the same shape, so a tree of any
 * depth can arrive in one response.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A location: name, kind, coordinate, ids, products and details.
 */
public class HCILocation {

    /**
     * All list fields start empty, so an absent key gives an empty list instead of null, and each
     * getter hands out the live list rather than a copy.
     */
    private List<HCILocation> childLocL = new ArrayList<>();
    private HCICoord crd;
    private String descr;
    /**
     * Boxed like the other Integer and Boolean fields, so dist, pCls, isMainMast, isRoutable and
     * the like are null when absent and must be checked before unboxing.
     */
    private Integer dist;
    private List<HCILocation> entryLocL = new ArrayList<>();
    private String extId;
    private List<HCIGrid> gridL = new ArrayList<>();
    private Integer icoX;
    private Boolean isMainMast;
    private Boolean isRoutable;
    private String lid;
    private Integer mMastLocX;
    private HCIMcpData mcpData;
    private List<HCIMessage> msgL = new ArrayList<>();
    private String name;
    private List<HCITariffRef> ovwTrfRefL = new ArrayList<>();
    private Integer pCls;
    private List<Integer> pRefL = new ArrayList<>();
    private List<Integer> pSERefL = new ArrayList<>();
    private List<Integer> rRefL = new ArrayList<>();
    /**
     * state and type are enums (HCILocationState, HCILocationType), so only their listed constants
     * can be held; setType lets a caller pick one such as S or ALL.
     */
    private HCILocationState state;
    private HCITariffResult trfRes;
    private HCILocationType type;
    private HCILocationViewMode vm;
    /**
     * Write-only in this class: setEteId stores it, and no method here reads it back.
     */
    private String eteId;

    public List<HCILocation> getChildLocL() {
        return childLocL;
    }

    public HCICoord getCrd() {
        return crd;
    }

    public void setCrd(HCICoord crd) {
        this.crd = crd;
    }

    public String getDescr() {
        return descr;
    }

    public Integer getDist() {
        return dist;
    }

    public List<HCILocation> getEntryLocL() {
        return entryLocL;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public List<HCIGrid> getGridL() {
        return gridL;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public Boolean getIsMainMast() {
        return isMainMast;
    }

    public Boolean getIsRoutable() {
        return isRoutable;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public Integer getMMastLocX() {
        return mMastLocX;
    }

    public HCIMcpData getMcpData() {
        return mcpData;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<HCITariffRef> getOvwTrfRefL() {
        return ovwTrfRefL;
    }

    public Integer getPCls() {
        return pCls;
    }

    public List<Integer> getPRefL() {
        return pRefL;
    }

    public List<Integer> getPSERefL() {
        return pSERefL;
    }

    public List<Integer> getRRefL() {
        return rRefL;
    }

    public HCILocationState getState() {
        return state;
    }

    public HCITariffResult getTrfRes() {
        return trfRes;
    }

    public HCILocationType getType() {
        return type;
    }

    public void setType(HCILocationType type) {
        this.type = type;
    }

    public HCILocationViewMode getVm() {
        return vm;
    }

    public void setEteId(String eteId) {
        this.eteId = eteId;
    }
}
