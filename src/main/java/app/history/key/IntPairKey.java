/*
 * Kind 7 key hashed on key alone, so index never affects matching.
 */
package app.history.key;

public class IntPairKey extends HistoryKey {

    public int key, index;

    public IntPairKey(int key, int index) {
        super(7);
        this.key = key;
        this.index = index;
    }

    @Override
    public long keyHash() {
        return key;
    }
}
