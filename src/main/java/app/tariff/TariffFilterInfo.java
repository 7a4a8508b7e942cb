/*
 * Holds a tariff filter config, its state and a validity flag, with equals, hashCode and toString
 * over all three fields. Value-based equality lets two infos built from equal parts compare equal
 * even when they are different instances.
 */
package app.tariff;

import app.tariff.filter.FilterState;

import de.talnolor.tariff.filters.config.TariffFilterConfig;

import kotlin.jvm.internal.Intrinsics;

public final class TariffFilterInfo {

    public final TariffFilterConfig config;
    public final FilterState filterState;
    public final boolean hasValidFilter;

    public TariffFilterInfo(TariffFilterConfig config, FilterState tariffFilterState, boolean hasValidFilter) {
        this.config = config;
        this.filterState = tariffFilterState;
        this.hasValidFilter = hasValidFilter;
    }


    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TariffFilterInfo) {
                TariffFilterInfo tariffFilterInfo = (TariffFilterInfo) o;
                // Intrinsics.areEqual is a null-safe equals, so two null configs or two null
                // states count as equal.
                if (Intrinsics.areEqual(config, tariffFilterInfo.config) && Intrinsics.areEqual(filterState, tariffFilterInfo.filterState)) {
                    if (hasValidFilter == tariffFilterInfo.hasValidFilter) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }


    /**
     * Combines the parts as ((configHash*31)+stateHash)*31+flag, with 0 for a null part. For
     * example, a config hash of 2, a null state and a true flag give (62+0)*31+1 = 1923.
     */
    @Override
    public int hashCode() {
        TariffFilterConfig filterConfig = config;
        int hash = 0;
        int hashCode = (filterConfig != null ? filterConfig.hashCode() : 0) * 31;
        FilterState tariffFilterState = filterState;
        if (tariffFilterState != null) {
            hash = tariffFilterState.hashCode();
        }
        int hash2 = (hashCode + hash) * 31;
        boolean isValid = hasValidFilter;
        if (isValid) {
            isValid = true;
        }
        return hash2 + (isValid ? 1 : 0);
    }


    /**
     * The label tariffFilterState names the filterState field.
     */
    public String toString() {
        return "TariffFilterInfo(config=" + config + ", tariffFilterState=" + filterState + ", hasValidFilter=" + hasValidFilter + ")";
    }
}
