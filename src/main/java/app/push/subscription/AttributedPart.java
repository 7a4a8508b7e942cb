package app.push.subscription;

/**
 * A part tied to one stop, with attributes and a date-time.
 */
public interface AttributedPart extends Part {

    StopInfo2 getStop();

    IndexedList<Attribute> getAttributes();

    TalnolorDateTime getRoute();

}
