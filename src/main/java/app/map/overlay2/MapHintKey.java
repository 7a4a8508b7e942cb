/*
 * A key for a map hint, made of a hint type and a text. Two keys are equal when both type and text
 * are equal.
 */
package app.map.overlay2;

import de.talnolor.data.TalnolorDataTypes.MapHintType;
import de.talnolor.data.TalnolorDataTypes;

public class MapHintKey {
    public TalnolorDataTypes.MapHintType type;
    public String text;

    public MapHintKey(TalnolorDataTypes.MapHintType type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MapHintKey))
            return false;
        MapHintKey key = (MapHintKey) obj;
        return type.equals(key.type) && text.equals(key.text);
    }

    @Override
    public int hashCode() {
        // The hash uses only the text. Equal keys always have equal text, so this hash agrees with
        // equals.
        return text.hashCode();
    }
}
