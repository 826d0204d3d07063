/*
 * Glide key that adds nothing to the disk cache digest; INSTANCE holds one shared instance created
 * in the static initializer.
 */
package signature;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class NoOpKey implements Key {
    public static final NoOpKey INSTANCE;

    public NoOpKey() {
        super();
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    static {
        INSTANCE = new NoOpKey();
    }
}
