/*
 * Persists every ticket as one pretty-printed JSON list under "ticketData" in the "tickets"
 * storage profile. A lazily created singleton loads the list on first use and keeps it in memory
 * afterwards. All access is synchronized, and each change writes the whole list back.
 */
package de.talnolor.ticketing.web;

import app.storage.Storage;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.talnolor.proguard.Keep;
import de.talnolor.ticketing.Ticket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class TicketStorage {
    /**
     * A TypeToken keeps the generic element type so that Gson can rebuild a List of Ticket.
     */
    public static final Type ticketListType = new TypeToken<List<Ticket>>() {}.getType();
    public static TicketStorage instance;

    @Keep
    public static synchronized TicketStorage getInstance() {
        if (instance == null) {
            instance = new TicketStorage();
        }
        return instance;
    }

    public final Storage storage;
    public List<Ticket> tickets;

    public final Gson serializer;

    public TicketStorage() {
        storage = AppUtils.getProfileByName("tickets");
        this.serializer = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .setPrettyPrinting()
                .create();
    }

    public synchronized List<Ticket> getTickets() {
        loadTickets();
        // Returns a copy, so callers can't change the stored list without calling insert, update
        // or removeTicketById.
        return new ArrayList<>(tickets);
    }

    public final synchronized void loadTickets() {
        if (tickets == null) {
            if (storage.contains("ticketData")) {
                tickets = serializer.fromJson(storage.getString("ticketData"), ticketListType);
            }
            else {
                tickets = new ArrayList<>();
            }
        }
    }

    public final synchronized void saveTickets() {
        // A list that was never loaded is not written, so stored data can't be overwritten with
        // nothing.
        if (tickets != null) {
            storage.putString("ticketData", serializer.toJson(tickets));
        }
    }

    @Keep
    public synchronized Ticket findTicketById(String id) {
        loadTickets();
        for (Ticket ticket : tickets) {
            if (id.equals(ticket.getId())) {
                return ticket;
            }
        }
        return null;
    }

    @Keep
    public synchronized void insert(Ticket newTicket) {
        loadTickets();
        // A duplicate id throws and leaves both the list and the storage unchanged.
        if (findTicketById(newTicket.getId()) != null) {
            throw new IllegalArgumentException("Duplicate id " + newTicket.getId());
        } else {
            tickets.add(newTicket);
            saveTickets();
        }
    }

    @Keep
    public synchronized void removeTicketById(String id) {
        loadTickets();
        Iterator<Ticket> it = tickets.iterator();
        // Removes every ticket with this id, and saves even when none matched.
        while (it.hasNext()) {
            if (id.equals(it.next().getId())) {
                it.remove();
            }
        }
        saveTickets();
    }

    @Keep
    public synchronized void update(Ticket newTicket) {
        loadTickets();
        // Replaces only the first ticket with the same id. If none matches, nothing is inserted or
        // saved.
        for (int i = 0; i < tickets.size(); i++) {
            if (newTicket.getId().equals(tickets.get(i).getId())) {
                tickets.set(i, newTicket);
                saveTickets();
                break;
            }
        }
    }
}
