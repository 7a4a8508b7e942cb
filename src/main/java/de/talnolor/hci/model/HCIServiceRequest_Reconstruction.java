/*
 * Holds a reconstruction request: the HCIReconstruction entries to rebuild, plus the getPasslist
 * and getPolyline flags.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the service method Reconstruction.
 */
public class HCIServiceRequest_Reconstruction extends HCIServiceRequest {

    /**
     * Starts empty; setOutReconL swaps in the caller's list object itself, so later edits to that
     * list show here.
     */
    private List<HCIReconstruction> outReconL = new ArrayList<>();
    private Boolean getPasslist;
    private Boolean getPolyline;

    public void setOutReconL(List<HCIReconstruction> outReconL) {
        this.outReconL = outReconL;
    }

    public void setGetPasslist(Boolean getPasslist) {
        this.getPasslist = getPasslist;
    }

    public void setGetPolyline(Boolean getPolyline) {
        this.getPolyline = getPolyline;
    }
}
