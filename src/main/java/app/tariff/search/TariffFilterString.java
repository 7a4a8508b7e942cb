/*
 * Parses a URL-style query string into the settings of a tariff search screen. All parameters are
 * copied into a map, and typed fields are read from it. The fields control location visibility,
 * location search titles, date or time display, day offset bounds, a start flag and a tariff
 * context. isDefault marks a filter with no query string or one carrying trfCtx. Equality and
 * hashing use only the raw string.
 */
package app.tariff.search;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class TariffFilterString {
    public final String startFilter;
    public final boolean hideStart;
    public final String targetFilter;
    public final boolean hideTarget;
    public final String contextFilter;
    public final boolean hideDate;
    public final boolean showTime;
    public final int dateOffsetMin;
    public final int dateOffsetMax;
    public final boolean startFlag;
    public final boolean isDefault;
    public final HashMap<String, String> queryParams;
    public final String filterString;

    public TariffFilterString(String filterString) {
        this.filterString = filterString;
        this.queryParams = new HashMap<>();
        if (this.filterString != null) {
            Uri uri = Uri.parse(new StringBuilder("scheme://?").append(this.filterString)
                    .toString());
            Intrinsics.checkNotNullExpressionValue(uri, "Uri.parse(\"scheme://?$filterString\")");
            Iterable queryParameterNames = uri.getQueryParameterNames();
            Intrinsics.checkNotNullExpressionValue(queryParameterNames, "uri.queryParameterNames");
            Map params = this.queryParams;
            for (String queryObj : (Iterable<String>) queryParameterNames) {
                // A name that appears twice is stored once, with the value getQueryParameter
                // returns for it.
                params.put(queryObj, uri.getQueryParameter(queryObj));
            }
        }
        this.startFilter = this.queryParams.get("sFltr");
        this.hideStart = hasFlag("sHide");
        this.targetFilter = this.queryParams.get("zFltr");
        this.hideTarget = hasFlag("zHide");
        this.contextFilter = this.queryParams.get("trfCtx");
        this.hideDate = hasFlag("dateHide");
        this.showTime = hasFlag("timeShow");
        this.dateOffsetMin = getIntParam("dateOffsetMin");
        this.dateOffsetMax = getIntParam("dateOffsetMax");
        this.startFlag = hasFlag("start");
        // true when there is no filter string or it contains trfCtx. For example, "sHide=1" gives
        // false, and "trfCtx=X" gives true.
        this.isDefault = this.filterString == null || this.contextFilter != null;
    }

    /**
     * Only the exact value "1" sets a flag; other values and absent keys give false.
     */
    public final boolean hasFlag(String flag) {
        return Intrinsics.areEqual("1", this.queryParams.get(flag));
    }

    /**
     * An absent key yields -1; a non-numeric value makes parseInt throw NumberFormatException.
     */
    public final int getIntParam(String key) {
        Integer num;
        String paramString = this.queryParams.get(key);
        if (paramString != null) {
            num = Integer.parseInt(paramString);
        } else {
            num = null;
        }
        return num != null ? num.intValue() : -1;
    }

    @Override
    public boolean equals(Object other) {
        // Two filters are equal exactly when their raw strings are equal, both null counting as
        // equal.
        if (this != other) {
            if (other instanceof TariffFilterString) {
                TariffFilterString tariffFilterString = (TariffFilterString) other;
                if (Intrinsics.areEqual(this.filterString, tariffFilterString.filterString)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.filterString;
        return str != null ? str.hashCode() : 0;
    }

    @Override
    public String toString() {
        return new StringBuilder("TariffFilterString(filterString=")
                .append(this.filterString).append(")").toString();
    }
}
