/*
 * Checks that IndexComparator sorts unlisted items first in natural order, and listed ones after
 * them in list order.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class IndexComparatorTest {
    @Test
    public void listedElementsKeepTheirOrderAndMissingOnesComeFirstInNaturalOrder() {
        List<String> items = new ArrayList<>(Arrays.asList("bus", "zulu", "tram", "alpha", "ferry"));
        items.sort(new IndexComparator<>(Arrays.asList("tram", "bus", "ferry")));
        // alpha and zulu are unlisted and come first alphabetically. Tram, bus and ferry follow in
        // the order given.
        assertEquals(Arrays.asList("alpha", "zulu", "tram", "bus", "ferry"), items);
    }
}
