package app.map.overlay2;

import de.talnolor.data.TalnolorDataTypes;

/**
 * Erweiterter Key mit Action, wird von HintWorker ausgeführt
 */
public class HintTask extends MapHintKey {
    /**
     * If this is already a Thread, HintWorker starts it directly instead of wrapping it.
     */
    public Runnable action;

    public HintTask(TalnolorDataTypes.MapHintType typ, String text, Runnable action) {
        super(typ, text);
        this.action = action;
    }
}
