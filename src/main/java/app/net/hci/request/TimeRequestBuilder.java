package app.net.hci.request;

import app.common.AppFlags;
import app.common.LabelSet;
import app.common.StationInfo;
import app.hci.request.BaseRequestBuilder;

/**
 * Request builder with the base settings only; it has no tariff provider.
 */
public class TimeRequestBuilder extends BaseRequestBuilder {

    public TimeRequestBuilder(String version, String language, LabelSet authentication, AppFlags configuration, StationInfo client) {
        super(version, language, authentication, configuration, client, null);
    }
}
