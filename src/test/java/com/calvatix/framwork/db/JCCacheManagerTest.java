/*
 * Checks the cache manager on top of the database manager. String lists saved under a key survive
 * cleanCache, are replaced by a second save and read back null after delete. An entry saved with a
 * short lifetime is dropped when init runs again, while a CACHE_FOR_EVER entry stays. setUp must
 * init JCDbManager before the cache's own init.
 */
package com.calvatix.framwork.db;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCCacheManagerTest {

    private JCCacheManager cache;

    @Before
    public void setUp() {
        JCDbManager.getInstance().init(RuntimeEnvironment.getApplication());
        cache = JCCacheManager.getInstance();
        cache.init();
    }

    @Test
    public void userDataIsCachedInTheDatabase() {
        cache.saveOrUpdateString("recent", Arrays.asList("a", "b"));
        // Clearing the cache between save and read shows that the value comes back from the
        // database and not only from memory.
        cache.cleanCache();
        assertEquals(Arrays.asList("a", "b"), cache.findAllString("recent"));

        cache.saveOrUpdateString("recent", Arrays.asList("c"));
        assertEquals(Arrays.asList("c"), cache.findAllString("recent"));

        cache.deleteString("recent");
        assertNull(cache.findAllString("recent"));
    }

    @Test
    public void expiredEntriesAreDroppedOnInit() throws Exception {
        cache.saveOrUpdateString("short", "v", 1);
        cache.saveOrUpdateString("forever", "w", JCCacheManager.CACHE_FOR_EVER);
        // Sleeping lets the lifetime of 1 given to "short" run out before init runs again and
        // drops expired entries.
        Thread.sleep(5);
        cache.init();
        assertNull(cache.findFirstString("short"));
        assertEquals("w", cache.findFirstString("forever"));
    }
}
