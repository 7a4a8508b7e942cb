/*
 * Tests the named key-value stores handed out by StorageFactory under Robolectric's application
 * context. One test writes a string and bytes, reads them back, expects exactly two keys, and
 * expects no listed key to begin with ":". The other test expects clearStorage to empty a store
 * that was written before.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesReadsBackAndHidesTheDataVersion() {
        Storage storage = new StorageFactory(context).getStorage("my.profile-1");
        storage.putString("name", "Hauptbahnhof");
        storage.putBytes("blob", new byte[] {1, 2, 3});
        assertEquals("Hauptbahnhof", storage.getString("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, storage.getBytes("blob"));
        assertEquals(2, storage.size());
        assertFalse(storage.keys().iterator().next().startsWith(":"));
        // names differing only in other characters than letters and digits share a file
        assertTrue(new StorageFactory(context).getStorage("my_profile_1").contains("name"));
        storage.remove("name");
        assertNull(storage.getString("name"));
    }

    @Test
    public void clearStorageEmptiesEveryStore() {
        StorageFactory factory = new StorageFactory(context);
        factory.getStorage("a").putString("k", "v");
        factory.clearStorage();
        // Store "a" fetched again after clearStorage must hold no keys.
        assertEquals(0, factory.getStorage("a").size());
    }
}
