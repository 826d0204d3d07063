/*
 * Collects per-class encoders for JSON output: object encoders in one map, bare-value encoders in
 * another, plus a fallback encoder and a null-handling flag. The constructor preloads value
 * encoders for String, Boolean and Date. Each register call puts a class into its own map and
 * removes it from the other.
 */
package json;

import config.Configurator;

import descriptor.ObjectEncoder;
import descriptor.ValueEncoder;
import descriptor.ValueEncoderContext;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements Configurator<JsonDataEncoderBuilder> {
    public static final DateEncoder dateEncoder = new DateEncoder();
    /**
     * Keyed by class. Because each register method removes the class from the other map,
     * registering the same class twice keeps only the later kind of encoder.
     */
    public final HashMap objectEncoders = new HashMap();
    public final HashMap valueEncoders = new HashMap();
    /**
     * By default a type with no encoder fails with an error naming its class.
     */
    public SwitchingEncoder fallbackEncoder = SwitchingEncoder.FailingEncoder;
    public boolean ignoreNullValues = false;

    public static final class DateEncoder implements ValueEncoder {
        public static final SimpleDateFormat dateFormat;

        static {
            // Millisecond precision in UTC with a literal Z, so epoch zero formats as
            // 1970-01-01T00:00:00.000Z; Locale.US keeps the digits ASCII.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public final void encode(Object date, Object ctx) throws IOException {
            ((ValueEncoderContext) ctx).valueString(dateFormat.format((Date) date));
        }
    }

    public JsonDataEncoderBuilder() {
        registerValueEncoder(String.class, StringEncoder.instance);
        registerValueEncoder(Boolean.class, BooleanEncoder.instance);
        registerValueEncoder(Date.class, dateEncoder);
    }

    public final Configurator registerEncoder(Class cls, ObjectEncoder encoder) {
        this.objectEncoders.put(cls, encoder);
        this.valueEncoders.remove(cls);
        return this;
    }

    public final <T> JsonDataEncoderBuilder registerValueEncoder(Class<T> cls, ValueEncoder<? super T> valueEncoder) {
        this.valueEncoders.put(cls, valueEncoder);
        this.objectEncoders.remove(cls);
        return this;
    }
}
