/*
 * Final builder that only adds a PlainConverter helper, created in the constructor, to the base
 * envelope logic, with no tariff provider.
 */
package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;

import app.hci.convert.PlainConverter;

public final class PlainRequestBuilder extends BaseRequestBuilder {

    public final PlainConverter helper;

    public PlainRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client) {
        super(version, language, authentication, configuration, client, null);

        this.helper = new PlainConverter();
    }

}
