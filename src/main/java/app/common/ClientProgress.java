/*
 * Estimates the current position along a list of stops from the clock rather than from a server
 * value. notifyChanged skips leading stops without a usable time. It then walks forward, comparing
 * now with each stop's arrival time and the next timed stop's departure time. The result goes into
 * the inherited pendingPosition, interpolated between two stops while the clock is inside a travel
 * interval. Reads of items and writes of pendingPosition happen under the instance lock, the same
 * monitor loadRoute uses when filling items.
 */
package app.common;

import app.hci.util.HciUtils;
import app.push.subscription.TalnolorDateTime;

/**
 * Calculates progress based on the current time
 */
public class ClientProgress extends SectionIndex {
    public ClientProgress(boolean hasSkippedItems) {
        super(hasSkippedItems);
    }

    @Override
    public void notifyChanged() {
        TalnolorDateTime now = new TalnolorDateTime();
        synchronized (this) {
            // With fewer than two stops there is no segment to place the position on, so -1 marks
            // no position.
            if (items.size() < 2) {
                pendingPosition = -1;
                return;
            }

            // find first active item
            int start = 0;
            while (start < items.size() && HciUtils.getStopTimeMinutes(items.get(start), true) < 0) {
                ++start;
            }
            // No stop has a usable time, so the position rests on the first item.
            if (start >= items.size()) {
                pendingPosition = scaledIndex(0);
                return;
            }

            int startTime = getTimeAt(start, false);
            // current time in seconds
            int nowSeconds = (int) (now.getMillis() / 1000L);
            int startPos = 0;
            int i = start;
            while (i < items.size()) {
                if (isSelectable(i)) {
                    startPos = i;
                }
                pendingPosition = scaledIndex(startPos);
                int t = getTimeAt(i, true);
                if (nowSeconds <= t || nowSeconds <= startTime) {
                    break;
                }

                // Find next stop
                int j = i + 1;
                while (j < items.size() && HciUtils.getStopTimeMinutes(items.get(j), false) < 0) {
                    ++j;
                }
                if (j >= items.size()) {
                    pendingPosition = scaledIndex(items.size() - 1);
                    return;
                }
                startTime = getTimeAt(j, false);
                if (startTime <= t || nowSeconds >= startTime) {
                    // Invalid time or next stop already passed
                    i = j;
                    continue;
                }
                int endPos = j;
                if (isSelectable(i)) {
                    int interval = startTime - t;
                    // Example: with t = 1000, next departure 1600, now 1300, and scaled indices 4
                    // and 8, the position moves by 300 * (8 - 4) / 600 = 2, to 6.
                    pendingPosition += (nowSeconds - t) * (scaledIndex(endPos) - pendingPosition) / interval;
                }
                break;
            }
        }
    }

    /**
     * Turns the stop's time into epoch seconds relative to the day in offset; a negative stop time
     * yields -1.
     */
    public final int getTimeAt(int index, boolean arrival) {
        int timeSec = HciUtils.getStopTimeMinutes(items.get(index), arrival);
        if (timeSec < 0) {
            return -1;
        }
        return (int) (new TalnolorDateTime(offset, timeSec).getMillis() / 1000L);
    }
}
