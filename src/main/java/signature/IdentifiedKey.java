/*
 * Glide key that pairs a wrapped key with an int id, so the same key under different ids is cached
 * separately.
 */
package signature;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

public final class IdentifiedKey implements Key {
    public final int id;

    public final Key key;

    public IdentifiedKey(int id, Key key) {
        this.id = id;
        this.key = key;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        this.key.updateDiskCacheKey(messageDigest);
        // The id follows the wrapped key's bytes as four big-endian bytes; id 1 adds 00 00 00 01.
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.id).array());
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof IdentifiedKey) {
            IdentifiedKey other = (IdentifiedKey) object;
            // Ids are compared first, and the wrapped keys are compared only when the ids match.
            if (this.id == other.id) {
                return this.key.equals(other.key);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Util.hashCode(this.key, this.id);
    }
}
