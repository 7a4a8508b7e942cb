/*
 * Holds read-only provider details of a location, reached through HCILocation.getMcpData: three
 * strings and one HCIExternalContent, each null when the response leaves it out.
 */
package de.talnolor.hci.model;

/**
 * Details of a location from a mobility provider.
 */
public class HCIMcpData {

    private String clickout;
    private String details;
    private String provider;
    private HCIExternalContent extCont;

    public String getClickout() {
        return clickout;
    }

    public String getDetails() {
        return details;
    }

    public String getProvider() {
        return provider;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }
}
