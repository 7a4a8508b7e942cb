package app.history.key;

public class ConstantKey extends HistoryKey {

    // the same hash for every instance
    @Override
    public long keyHash() {
        return 1917069454;
    }

    /**
     * Kind and hash are both fixed, so any two ConstantKey instances match each other.
     */
    public ConstantKey() {
        super(6);
    }
}
