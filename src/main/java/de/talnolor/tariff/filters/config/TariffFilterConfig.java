package de.talnolor.tariff.filters.config;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The tariff filters, read from the app's raw resource haf_tariff_filter_config (JSON): rows of
 * filters shown together.
 */
public class TariffFilterConfig {
    public static final String RESOURCE_NAME = "haf_tariff_filter_config";

    public List<List<TariffFilter>> filters = new ArrayList<>();

    /**
     * Opens the filter configuration.
     *
     * @throws Resources.NotFoundException when the app has none
     */
    public static InputStream openStream(Context context) {
        int id = context.getResources().getIdentifier(RESOURCE_NAME, "raw", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(RESOURCE_NAME);
        }
        return context.getResources().openRawResource(id);
    }
}
