/*
 * Observer that copies each emitted string, which the fragment feeds from the later-departures or
 * later-arrivals label, into the footer's label LiveData.
 */
package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

import app.stationboard.table.StationTableFooter;

/**
 * Übernimmt den Text für spätere Verbindungen in die Fußzeile.
 */
public final class MessageObserver implements Observer<String> {
    public final StationTableFooter model;

    public MessageObserver(StationTableFooter model) {
        this.model = model;
    }

    @Override
    public void onChanged(String text) {
        StationTableFooter footer = this.model;
        footer.label.setValue(text);
    }
}
