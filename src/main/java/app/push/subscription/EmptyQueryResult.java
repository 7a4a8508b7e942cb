/*
 * Answers every ResourceLookup query as if no entries exist. Names come back as an empty vector,
 * strings and times as null, and counts and indices as zero.
 */
package app.push.subscription;

import java.util.Vector;

public class EmptyQueryResult implements ResourceLookup {
    @Override
    public Vector<String> getNames() {
        // Each call returns a new vector, so a caller that adds to it changes no other result.
        return new Vector<>(0);
    }

    @Override
    public String getString2(String str, int i) {
        return null;
    }

    @Override
    public TalnolorDateTime getFirstLocation(String str, int i) {
        return null;
    }

    @Override
    public TalnolorDateTime getLocation(String str, int i) {
        return null;
    }

    @Override
    public int getIndex(String str) {
        return 0;
    }

    @Override
    public String getValue(String str) {
        return null;
    }

    @Override
    public int getCount(String str) {
        return 0;
    }
}
