package core.shared.ticket;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.core.AppComponents;
import app.data.location.CacheEntry;
import app.data.location.FavoriteEntry;
import app.util.AppUtils;
import app.ticketing.TicketService;
import app.ticketing.TicketingSystem;
import core.shared.ui.input.screen.HistoryListScreen;

import de.talnolor.android.R;
import de.talnolor.ticketing.TicketEosConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticket tab of the quick input panel: the ticket links of haf_ticketlink_items. As favourites
 * it lists the links the user opened before, the last opened first; as top sellers it lists all
 * links in their configured order. A link tapped opens its ticket provider, as the home screen's
 * ticket link list does, and counts as opened.
 */
public class TicketScreen extends HistoryListScreen<Integer> {
    public static final String PREFS = "ticket_favorites";

    public final boolean favorites;
    public final MutableLiveData<List<CacheEntry<Integer>>> entries = new MutableLiveData<>();

    public TicketScreen(AppComponents components, boolean favorites) {
        super(components, false, false, -1);
        this.favorites = favorites;
    }

    private SharedPreferences prefs() {
        return components.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String[] items() {
        return components.getContext().getResources().getStringArray(R.array.haf_ticketlink_items);
    }

    @Override
    public LiveData<List<CacheEntry<Integer>>> getEntries() {
        reload();
        return entries;
    }

    /** Reads the links (and for favourites, when each was opened last). */
    public void reload() {
        String[] items = items();
        SharedPreferences prefs = prefs();
        List<CacheEntry<Integer>> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            long opened = prefs.getLong(items[i], 0);
            if (favorites && opened == 0) {
                continue;
            }
            FavoriteEntry<Integer> entry = new FavoriteEntry<>(items[i], i);
            entry.timestamp = favorites ? opened : -i;
            entry.favorite = opened != 0;
            list.add(entry);
        }
        entries.setValue(list);
    }

    @Override
    public CharSequence getTitle(Integer index) {
        return items()[index];
    }

    @Override
    public void open(Integer index) {
        prefs().edit().putLong(items()[index], System.currentTimeMillis()).apply();
        String[] descriptors = components.getContext().getResources().getStringArray(R.array.haf_ticketlink_descriptors);
        String provider = index < descriptors.length ? descriptors[index] : null;
        if (AppUtils.isTicketingSystem(TicketingSystem.LIB)) {
            TicketService ticketService = AppUtils.createTicketingConnector(TicketService.class);
            if (ticketService != null && provider != null && !provider.isEmpty()) {
                ticketService.openTicketProvider(provider);
            }
        } else if (AppUtils.isTicketingSystem(TicketingSystem.EOS)) {
            TicketEosConnector connector = AppUtils.createTicketingConnector(TicketEosConnector.class);
            if (connector != null && (provider == null || provider.isEmpty())) {
                connector.showTicketsScreen(components.getEventBus(), 0);
            }
        }
        reload();
    }
}
