package app.trip;

import app.common.IconKeyProvider;
import app.connection.ConnectionRequest;
import app.display.ConnectionList;
import app.push.subscription.Connection;
import app.talnolor.trip.ResponseReader;

/**
 * The connections of an offline plan for a request, as a connection list: they are the sections
 * the buffer has placed so far, so paging earlier and later (which extends the buffer) shows
 * up here at once. A plan can always be paged both ways.
 */
public class TripResult extends ConnectionList {
    public final ResponseReader reader;
    public final TripBuffer buffer;

    public TripResult(ConnectionRequest request, ResponseReader reader, boolean useRawTime, IconKeyProvider helper) {
        super(request);
        this.reader = reader;
        this.buffer = new TripBuffer(reader, helper, useRawTime);
        this.loading = false;
        this.hasEarlier = buffer.templateCount > 0;
        this.hasLater = buffer.templateCount > 0;
        this.dateTime = request != null ? request.requestTime : null;
    }

    @Override
    public int getCount() {
        synchronized (buffer) {
            return buffer.count;
        }
    }

    @Override
    public Connection getConnection(int index) {
        synchronized (buffer) {
            return buffer.sections[index];
        }
    }

    @Override
    public Connection getFirst() {
        synchronized (buffer) {
            return buffer.count == 0 ? null : buffer.sections[0];
        }
    }

    @Override
    public Connection getLast() {
        synchronized (buffer) {
            return buffer.count == 0 ? null : buffer.sections[buffer.count - 1];
        }
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean hasId(String id) {
        synchronized (buffer) {
            for (int i = 0; i < buffer.count; i++) {
                if (buffer.sections[i].getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The buffer keeps its sections in time order. */
    @Override
    public boolean isSorted() {
        return true;
    }
}
