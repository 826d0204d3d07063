/*
 * Writes a String as a bare JSON string through the context's valueString; the one shared instance
 * holds no state.
 */
package json;

import descriptor.ValueEncoder;
import descriptor.ValueEncoderContext;

import java.io.IOException;

public final class StringEncoder implements ValueEncoder {
    public static final StringEncoder instance = new StringEncoder();

    @Override
    public void encode(Object obj, Object ctx) throws IOException {
        ((ValueEncoderContext) ctx).valueString((String) obj);
    }
}
