package app.datetime;

/**
 * Marks the screens of the my-train feature.
 */
public interface MyTrainMarker {
}
