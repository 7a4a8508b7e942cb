package c.a.n.startup;

/**
 * Types of start up tasks to distinctly prioritize them.
 */
public enum TaskType {

    /**
     * Declaration order is the priority: earlier constants run first.
     */
    SHUTDOWN,
    RESTART,
    OPT_IN,
    HISTORY_MIGRATION,
    TUTORIAL,
    PERMISSION_CHECK,
    CRASHLYTICS,
    LOCATION_HISTORY_SYNC,
    SMART_REVIEW,
    WHATS_NEW,
    LOCATION_PREFETCH,

    CLIENTUPDATE,

    RSS_SYNC,

    HIGH,
    NORMAL,
    LOW

}
