package app.tariff.search;

import app.core.AppConfig;
import app.push.subscription.TalnolorDateTime;

import de.talnolor.data.Location;

import h.p.r;

public final class SearchState {
    public String context;
    public final r<Location> startLocation;
    public final r<Location> targetLocation;
    public final r<TalnolorDateTime> dateState;

    /**
     * Without REQUEST_NOW_SETS_NOW_MODE the date starts at the current time; otherwise it stays
     * null, which means now.
     */
    public SearchState(String optionalContext) {
        this.context = optionalContext;
        this.startLocation = new r<>();
        this.targetLocation = new r<>();
        this.dateState = new r<>();
        if (!AppConfig.instance3
                .getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
            this.dateState.j(new TalnolorDateTime());
        }
    }
}
