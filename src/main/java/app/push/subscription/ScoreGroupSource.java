package app.push.subscription;

/**
 * The connections of one trip search sorted into score groups, known by the id of the group
 * configuration they belong to.
 */
public abstract class ScoreGroupSource {
    /**
     * The request id of the group whose result is selected, shared by all results.
     */
    public static String selectedId;

    public abstract String getGroupId();

    public abstract Iterable<SortedConnections> getGroups();
}
