package app.push.subscription;

import app.push.net.HttpRequest;
import app.callback2.ProgressListener;
import de.talnolor.data.TalnolorDataTypes;

import java.util.List;

/**
 * One journey of a product: its texts, stops, options, origin, destination, notes and problem
 * state. bind takes a request and a progress listener.
 */
public interface Part extends LineProduct {

    String getSummary();

    Journey getAllStops();

    String getFooter();

    String getHeadline();

    boolean isOpen();

    SectionList getOptions();

    void bind(HttpRequest connection, ProgressListener errorHandler);

    LineInfo getDestination();

    LineInfo getOrigin();

    boolean isCancelled();

    List<String> getNotes();

    boolean isPrimary();

    TalnolorDataTypes.ProblemState getProblemState();

    Identifier getInfo();
}
