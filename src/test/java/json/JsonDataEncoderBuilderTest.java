/*
 * Encodes a mixed list through a JsonValueWriter built from a JsonDataEncoderBuilder's registered
 * encoders, and checks the JSON text and the failure on a type with no encoder.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.google.firebase.encoders.EncodingException;

import descriptor.DataEncoder;
import descriptor.FieldDescriptor;
import descriptor.ObjectEncoder;

import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonDataEncoderBuilderTest {

    private static JsonValueWriter writer(JsonDataEncoderBuilder builder, StringWriter out) {
        // The writer takes the builder's encoder maps, fallback and null flag directly, so
        // registrations made on the builder apply to it.
        return new JsonValueWriter(out, builder.objectEncoders, builder.valueEncoders, builder.fallbackEncoder, builder.ignoreNullValues);
    }

    static final class Photo {
        final String name;

        Photo(String name) {
            this.name = name;
        }
    }

    @Test
    public void registeredAndDefaultEncodersWriteJsonAndUnknownTypesFail() throws Exception {
        JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
        builder.registerEncoder(AbstractMap.SimpleEntry.class, SwitchingEncoder.MapEntryEncoder);
        // Photo is written through the field-based context, which produces the object {"name":
        // ...}.
        builder.registerEncoder(Photo.class, (ObjectEncoder<Photo>) (photo, ctx) -> ((DataEncoder) ctx).encode(FieldDescriptor.of("name"), photo.name));
        StringWriter out = new StringWriter();
        // The list mixes registered types, a Date, a String, an Integer and null; flushing pushes
        // buffered output into out before it is read.
        writer(builder, out).encodeValue(Arrays.asList(new AbstractMap.SimpleEntry<>("a", true), new Date(0), "s", new Photo("p.png"), 7, null)).writer.flush();
        // Date(0) becomes UTC ISO-8601 text with milliseconds, and null stays a JSON null.
        assertEquals("[{\"key\":\"a\",\"value\":true},\"1970-01-01T00:00:00.000Z\",\"s\",{\"name\":\"p.png\"},7,null]", out.toString());

        // A bare Object matches no registered encoder and falls to the fallback encoder, which
        // throws here.
        assertThrows(EncodingException.class, () -> writer(builder, new StringWriter()).encodeValue(new Object()));
    }
}
