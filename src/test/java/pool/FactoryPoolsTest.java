/*
 * Checks that a pool from FactoryPools.newPool reuses released objects up to its capacity, creates
 * new ones with the factory when empty, and flags release state through each object's
 * StateVerifier.
 */
package pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.core.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FactoryPoolsTest {

    static final class Item implements FactoryPools.Poolable {
        final StateVerifier.Default verifier = new StateVerifier.Default();

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void poolReusesReleasedObjectsAndFallsBackToTheFactory() {
        // The pool has capacity 1, and Item::new is the factory used when it is empty.
        Pools.Pool<Item> pool = FactoryPools.newPool(1, Item::new);
        // The pool starts empty, so this item comes from the factory.
        Item first = pool.acquire();
        assertTrue(pool.release(first));
        // Releasing marks the item's verifier as released.
        assertTrue(first.verifier.released);
        // The pool holds one: a second release is refused.
        assertFalse(pool.release(new Item()));

        assertSame(first, pool.acquire());
        // Acquiring the item from the pool clears the released flag.
        assertFalse(first.verifier.released);
        // The pool is empty again, so the factory makes a new item.
        assertNotSame(first, pool.acquire());
    }
}
