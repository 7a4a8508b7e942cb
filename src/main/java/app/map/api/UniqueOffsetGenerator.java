package app.map.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to create increasing deterministic but unique offsets
 * to assign the z-index of markers in a map with a given baseOffset.
 * <p>
 * An offset that was returned once is never returned again.
 * <p>
 * E.g. constructs with a baseOffset 0.1:
 * <ul>
 *     <li>g.nextOffset(0)=0.11</li>
 *     <li>g.nextOffset(0)=0.12</li>
 *     <li>g.nextOffset(1)=1.11</li>
 *     <li>g.nextOffset(1)=1.12</li>
 * </ul>
 */
public class UniqueOffsetGenerator {
    public final float baseOffset;
    public Set<Float> usedOffsets = new HashSet<>();

    public UniqueOffsetGenerator(float baseOffset) {
        this.baseOffset = baseOffset;
    }

    /**
     * Starts at baseOffset + id + 0.01 and steps by 0.01 until it finds an unused value. With
     * baseOffset 0.1 and id 0, this gives 0.11, then 0.12. After about 100 calls for one id, the
     * values reach the next id's range; the set still keeps every offset unique.
     */
    public float nextOffset(int id) {
        float offset = baseOffset + id;

        do {
            //Search for next free number based on the current
            //offset + a small increment of 0.01.
            offset += 0.01f;
        } while (usedOffsets.contains(offset));

        usedOffsets.add(offset);
        return offset;
    }
}
