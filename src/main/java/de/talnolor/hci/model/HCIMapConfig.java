package de.talnolor.hci.model;

import java.util.List;

/**
 * A map configuration: base maps, overlays and tags.
 */
public class HCIMapConfig {

    private List<HCIMapLayerExt> baseMapL;
    private List<HCIMapLayerExt> overlayL;
    private List<String> tagL;

    public List<HCIMapLayerExt> getBaseMapL() {
        return baseMapL;
    }

    public List<HCIMapLayerExt> getOverlayL() {
        return overlayL;
    }

    public List<String> getTagL() {
        return tagL;
    }
}
