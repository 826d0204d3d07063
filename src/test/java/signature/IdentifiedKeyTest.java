/*
 * Checks what an IdentifiedKey writes to a disk-cache digest, and that its equality and hash
 * depend on both the id and the wrapped key.
 */
package signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentifiedKeyTest {

    /**
     * The helper digests the key followed by NoOpKey with SHA-256, so the expected value below
     * also shows what NoOpKey contributes.
     */
    private static byte[] digest(Key key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        NoOpKey.INSTANCE.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void keysDigestAndCompareByObjectAndId() throws Exception {
        IdentifiedKey key = new IdentifiedKey(1, new ObjectKey("a"));
        // Together the keys must write the byte of "a" followed by id 1 as four bytes, most
        // significant first.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(new byte[]{'a', 0, 0, 0, 1}), digest(key));
        assertEquals(key, new IdentifiedKey(1, new ObjectKey("a")));
        assertEquals(key.hashCode(), new IdentifiedKey(1, new ObjectKey("a")).hashCode());
        // Keys with the same object but different ids are unequal.
        assertNotEquals(key, new IdentifiedKey(2, new ObjectKey("a")));
        // Keys with the same id but different objects are unequal.
        assertNotEquals(key, new IdentifiedKey(1, new ObjectKey("b")));
    }
}
