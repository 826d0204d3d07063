/*
 * Writes a Boolean as a bare JSON boolean through the context's valueBoolean; the one shared
 * instance holds no state.
 */
package json;

import descriptor.ValueEncoder;
import descriptor.ValueEncoderContext;

import java.io.IOException;

public final class BooleanEncoder implements ValueEncoder {
    public static final BooleanEncoder instance = new BooleanEncoder();

    @Override
    public void encode(Object obj, Object ctx) throws IOException {
        ((ValueEncoderContext) ctx).valueBoolean((Boolean) obj);
    }
}
