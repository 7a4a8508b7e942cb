/*
 * Takes map hints from a blocking queue through its base class and passes each hint's text to a
 * notification listener.
 */
package app.map.overlay2;

import android.util.Log;

import app.map.hint.MapNotification;

import de.talnolor.data.TalnolorDataTypes.MapHintType;
import de.talnolor.data.TalnolorDataTypes;

import java.util.concurrent.BlockingQueue;

/**
 * Shows incoming map hints, each for a hard coded time of 5 seconds.
 */
public class SimpleMapHintConsumer extends MapHintConsumer<MapHintKey> {

	public SimpleMapHintConsumer(TalnolorDataTypes.MapHintType hintType,
                                 BlockingQueue<MapHintKey> queue, MapNotification listener) {
		// The base class receives a key made of the hint type and empty text, along with the queue
		// and listener.
		super(queue, new MapHintKey(hintType, ""), listener);
	}

	@Override
	public void process(MapHintKey takenObject) {
        String text = takenObject.text;
		// The sleep blocks the consumer thread, so later hints wait in the queue. An interrupt
		// only cuts the wait short, and hide still runs.
		this.listener.showAsync(text);
		try {
			Thread.sleep(5 * 1000);
		} catch (Exception e) {
			Log.i("SimpleMapHintConsumer", e.getMessage(), e);
		}
		this.listener.hide();
	}

}
