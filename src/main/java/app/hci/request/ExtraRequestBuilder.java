/*
 * Builder that only adds an ExtraConverter helper to the base envelope logic, and passes no tariff
 * provider.
 */
package app.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.hci.convert.ExtraConverter;

public class ExtraRequestBuilder extends BaseRequestBuilder {

    public ExtraConverter helper = new ExtraConverter();

    public ExtraRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client) {
        super(version, language, authentication, configuration, client, null);
    }

}
