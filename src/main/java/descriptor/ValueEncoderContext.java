/*
 * The sink that value encoders write into; each write returns the context, so calls can be
 * chained.
 */
package descriptor;

import java.io.IOException;

/**
 * The two value writes the JSON encoders make: a string (strings and dates) and a boolean.
 */
public interface ValueEncoderContext {
    ValueEncoderContext valueString(String value) throws IOException;

    ValueEncoderContext valueBoolean(boolean value) throws IOException;
}
