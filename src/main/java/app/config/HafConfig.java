/*
 * Wraps properties loaded from the raw resource haf_config_merge and serves lookups with caller
 * defaults. Construction throws IllegalStateException if loading returns null.
 */
package app.config;

import android.content.Context;

import app.common.AppUtils;

import java.io.Serializable;
import java.util.Hashtable;

public class HafConfig implements Serializable {

    public final Hashtable<String, String> values;

    public HafConfig(Context context) {
        values = AppUtils.loadRawProperties(context, "haf_config_merge");
        if (values == null) {
            throw new IllegalStateException("reading haf_config_merge failed");
        }
    }


    public String getString(String name, String defaultValue) {

        if (values.containsKey(name)) {
            return values.get(name);
        } else {
            return defaultValue;
        }
    }

    public int getInt(String name, int defaultValue) {
        try {
            // A missing key yields null, which parseInt rejects, so missing and non-numeric values
            // both fall back to the default.
            return Integer.parseInt(getString(name, null));
        } catch (Exception ex) {
            return defaultValue;
        }
    }

}
