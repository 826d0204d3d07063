/*
 * A per-class callback that writes an object's fields through the given context.
 */
package descriptor;

import java.io.IOException;

/**
 * Writes an object's named fields. The context handed in is a {@link DataEncoder}.
 */
public interface ObjectEncoder<T> {
    void encode(T obj, Object ctx) throws IOException;
}
