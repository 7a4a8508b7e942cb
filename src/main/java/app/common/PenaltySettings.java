package app.common;

/**
 * The penalties and proportions the penalty editor adjusts, shared by the whole process. The
 * editor writes them and tells its change callback, which reads them back from here.
 */
public final class PenaltySettings {
    private static PenaltySettings instance;

    /**
     * Penalty for overlapping labels, 0..100000.
     */
    public int overlap;
    /**
     * Penalty for an item shown without a label, 0..100000.
     */
    public int noLabel;
    /**
     * Penalty for monotonous label placement, 0..100000.
     */
    public int mono;
    /**
     * Share of the section, 0..100.
     */
    public int sectionProp;
    /**
     * Global share, 0..100.
     */
    public int globalProp;
    /**
     * Whether signets take the full width.
     */
    public boolean signetsFullWidth;

    private PenaltySettings() {
    }

    public static synchronized PenaltySettings getInstance() {
        if (instance == null) {
            instance = new PenaltySettings();
        }
        return instance;
    }
}
