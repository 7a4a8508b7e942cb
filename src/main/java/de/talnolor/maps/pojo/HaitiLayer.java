/*
 * Carries one tile layer's settings in public fields that are read through getters. Most fields
 * also have setters, but id, maxHosts, hostFormat and onlyOnline have getters only. Number and
 * flag fields use Integer and Boolean, so an unset value stays null and can be told apart from 0
 * or false. NetworkHaitiLayer extends this class with an enabled flag, and two BoundingBox
 * references describe the area.
 */
package de.talnolor.maps.pojo;

/**
 * A tile layer of the map configuration: its tile URLs, hosts, zoom range and area.
 */
public class HaitiLayer {
    public String id;
    public String url;
    public String retinaUrl;
    public String hosts;
    public Integer maxHosts;
    public String hostFormat;
    public Integer minZoomlevel;
    public Integer maxZoomlevel;
    /**
     * Null when unset, and then using the result of isOnlyOnline directly as a boolean throws
     * NullPointerException on unboxing.
     */
    public Boolean onlyOnline;
    public String notice;
    public Integer alpha;
    /**
     * Both boxes are shared references: the setters store the given object and the getters return
     * it, so a change to a box shows through every object that holds it.
     */
    public BoundingBox boundingBox;
    public BoundingBox boundingBoxMax;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRetinaUrl() {
        return retinaUrl;
    }

    public void setRetinaUrl(String retinaUrl) {
        this.retinaUrl = retinaUrl;
    }

    public String getHosts() {
        return hosts;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public Integer getMaxHosts() {
        return maxHosts;
    }

    public String getHostFormat() {
        return hostFormat;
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

    public Boolean isOnlyOnline() {
        return onlyOnline;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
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
}
