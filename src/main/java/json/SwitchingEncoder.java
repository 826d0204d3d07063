/*
 * Chooses between two object-encoding behaviours by an int kind. Kind 0 throws an encoding error
 * naming the object's canonical class name. Any other kind casts the object to Map.Entry and
 * writes two fields, key and value, through the DataEncoder. Used as the JSON writer's fallback,
 * it turns an entry into {"key":…,"value":…}.
 */
package json;

import com.google.firebase.encoders.EncodingException;

import descriptor.DataEncoder;
import descriptor.FieldDescriptor;
import descriptor.ObjectEncoder;

import java.io.IOException;
import java.util.Map;

public final class SwitchingEncoder implements ObjectEncoder {
    public final int kind;

    public static final SwitchingEncoder FailingEncoder = new SwitchingEncoder(0);
    public static final SwitchingEncoder MapEntryEncoder = new SwitchingEncoder(1);

    public SwitchingEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public void encode(Object obj, Object ctx) throws IOException {
        switch (this.kind) {
            case 0:
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            default:
                Map.Entry entry = (Map.Entry) obj;
                DataEncoder dataEncoder = (DataEncoder) ctx;
                dataEncoder.encode(FieldDescriptor.of("key"), entry.getKey());
                dataEncoder.encode(FieldDescriptor.of("value"), entry.getValue());
                break;
        }
    }
}
