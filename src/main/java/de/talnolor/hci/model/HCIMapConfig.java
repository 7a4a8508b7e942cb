/*
 * Groups a map configuration: two lists of HCIMapLayerExt entries, each pointing at a layer by
 * index, for base maps and overlays, plus a list of tag strings.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A map configuration: base maps, overlays and tags.
 */
public class HCIMapConfig {

    /**
     * The lists start empty and the getters return them directly, not as copies.
     */
    private List<HCIMapLayerExt> baseMapL = new ArrayList<>();
    private List<HCIMapLayerExt> overlayL = new ArrayList<>();
    private List<String> tagL = new ArrayList<>();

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
