/*
 * Describes one base map: its id, its display name and notice each as text and as key, tile hosts
 * and URL lists, zoom range, alpha, two bounding boxes, three system mode flags and optional
 * offline tiles. The URL lists start as empty ArrayLists and the system mode flags start as false,
 * so a fresh object returns no null for them, while the other object fields stay null until set.
 * Most fields have setters, which store the given object as it is.
 */
package de.talnolor.maps.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A base map of the map configuration (map, satellite, list or a tile map) with its tile URLs.
 */
public class MapMode {
    public String id;
    public String name;
    public String nameKey;
    public String notice;
    public String noticeKey;
    public String hosts;
    /**
     * setUrls and setRetinaUrls replace the list object instead of copying into it, so passing
     * null there makes the getter return null again.
     */
    public List<String> urls = new ArrayList<>();
    public List<String> retinaUrls = new ArrayList<>();
    public Integer minZoomlevel;
    public Integer maxZoomlevel;
    public Integer alpha;
    public BoundingBox boundingBox;
    public BoundingBox boundingBoxMax;
    /**
     * Boxed but preset to false, unlike the other Boolean fields in this package, so
     * getSystemModeList returns false rather than null unless a null is assigned.
     */
    public Boolean systemModeList = false;
    public Boolean systemModeMap = false;
    public Boolean systemModeSatellite = false;
    /**
     * OfflineSupport keeps its own zoom range, separate from minZoomlevel and maxZoomlevel here.
     */
    public OfflineSupport offlineSupport;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNoticeKey() {
        return noticeKey;
    }

    public String getHosts() {
        return hosts;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public List<String> getRetinaUrls() {
        return retinaUrls;
    }

    public void setRetinaUrls(List<String> retinaUrls) {
        this.retinaUrls = retinaUrls;
    }

    public Integer getMinZoomlevel() {
        return minZoomlevel;
    }

    public void setMinZoomlevel(Integer minZoomlevel) {
        this.minZoomlevel = minZoomlevel;
    }

    public Integer getMaxZoomlevel() {
        return maxZoomlevel;
    }

    public void setMaxZoomlevel(Integer maxZoomlevel) {
        this.maxZoomlevel = maxZoomlevel;
    }

    public Integer getAlpha() {
        return alpha;
    }

    public void setAlpha(Integer alpha) {
        this.alpha = alpha;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBoxMax() {
        return boundingBoxMax;
    }

    public void setBoundingBoxMax(BoundingBox boundingBoxMax) {
        this.boundingBoxMax = boundingBoxMax;
    }

    public Boolean getSystemModeList() {
        return systemModeList;
    }

    public Boolean getSystemModeMap() {
        return systemModeMap;
    }

    public Boolean getSystemModeSatellite() {
        return systemModeSatellite;
    }

    public OfflineSupport getOfflineSupport() {
        return offlineSupport;
    }
}
