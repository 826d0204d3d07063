/*
 * A per-class callback that writes an object as a single value through the context.
 */
package descriptor;

import java.io.IOException;

/**
 * Writes an object as one bare value. The context handed in is a {@link ValueEncoderContext}.
 */
public interface ValueEncoder<T> {
    void encode(T obj, Object ctx) throws IOException;
}
