/*
 * Contract for a part that also exposes a stop, an attribute list and a date-time value.
 */
package app.push.subscription;

public interface AttributedPart extends Part {

    Stopover getStop();

    IndexedList<Attribute> getAttributes();

    TalnolorDateTime getRoute();

}
