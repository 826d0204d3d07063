package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.google.firebase.encoders.EncodingException;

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
        return new JsonValueWriter(out, builder.objectEncoders, builder.valueEncoders, builder.fallbackEncoder, builder.ignoreNullValues);
    }

    @Test
    public void registeredAndDefaultEncodersWriteJsonAndUnknownTypesFail() throws Exception {
        JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder()
                .registerEncoder(AbstractMap.SimpleEntry.class, SwitchingEncoder.MapEntryEncoder);
        StringWriter out = new StringWriter();
        writer(builder, out).encodeValue(Arrays.asList(new AbstractMap.SimpleEntry<>("a", true), new Date(0), "s", 7, null)).writer.flush();
        assertEquals("[{\"key\":\"a\",\"value\":true},\"1970-01-01T00:00:00.000Z\",\"s\",7,null]", out.toString());

        assertThrows(EncodingException.class, () -> writer(builder, new StringWriter()).encodeValue(new Object()));
    }
}
