/*
 * Streams Java values as JSON through Android's JsonWriter, choosing each value's form by its
 * runtime type. encodeValue is the hub. Nulls, numbers, arrays, collections and string-keyed maps
 * are written directly. Other objects go to an encoder found by exact class in the object map,
 * then in the value map; failing that, an enum is written by name and anything else goes to the
 * fallback. Object and fallback encoders call back into encode, encodeLong, valueString or
 * valueBoolean on this same writer, so their fields land inside the braces encodeValue opened
 * around them.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import descriptor.DataEncoder;
import descriptor.FieldDescriptor;
import descriptor.ObjectEncoder;
import descriptor.ValueEncoder;
import descriptor.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class JsonValueWriter implements DataEncoder, ValueEncoderContext {
    /**
     * Checked by ensureActive before most writes; while false, those writes throw
     * IllegalStateException.
     */
    public boolean active = true;
    public final ObjectEncoder<Object> fallbackEncoder;
    public final boolean ignoreNullValues;
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final JsonWriter writer;

    public JsonValueWriter(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder, boolean ignoreNullValues) {
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final DataEncoder encode(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        // Only the descriptor's name is used, and null handling follows encodeField.
        return encodeField(fieldDescriptor.name, obj);
    }

    @Override
    public final DataEncoder encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException {
        String name = fieldDescriptor.name;
        ensureActive();
        // Writes the name and then the raw long, with no null check since a primitive cannot be
        // null.
        this.writer.name(name);
        ensureActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext valueString(String value) throws IOException {
        ensureActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ValueEncoderContext valueBoolean(boolean value) throws IOException {
        ensureActive();
        this.writer.value(value);
        return this;
    }

    /**
     * The order of checks matters: Number, array, Collection and Map are tested before the
     * registered encoders. So an encoder registered for an Integer or a List subclass is never
     * reached. Example: a List holding 1 and null writes [1,null].
     */
    public final JsonValueWriter encodeValue(Object obj) throws IOException {
        if (obj == null) {
            // A null here is always written as JSON null, because ignoreNullValues only affects
            // named fields in encodeField; null array and list elements therefore stay.
            this.writer.nullValue();
            return this;
        } else if (obj instanceof Number) {
            this.writer.value((Number) obj);
            return this;
        } else if (obj.getClass().isArray()) {
            int i = 0;
            // A byte array becomes one Base64 string rather than a JSON array. With NO_WRAP no line
            // breaks are inserted.
            if (obj instanceof byte[]) {
                ensureActive();
                this.writer.value(Base64.encodeToString((byte[]) obj, Base64.NO_WRAP));
                return this;
            }
            // Every other array becomes a JSON array. Primitive arrays are unrolled without
            // boxing, and int values are widened to long for the writer.
            this.writer.beginArray();
            int length;
            if (obj instanceof int[]) {
                int[] ints = (int[]) obj;
                length = ints.length;
                while (i < length) {
                    this.writer.value((long) ints[i]);
                    i++;
                }
            } else if (obj instanceof long[]) {
                long[] longs = (long[]) obj;
                length = longs.length;
                while (i < length) {
                    long value = longs[i];
                    ensureActive();
                    this.writer.value(value);
                    i++;
                }
            } else if (obj instanceof double[]) {
                double[] doubles = (double[]) obj;
                length = doubles.length;
                while (i < length) {
                    this.writer.value(doubles[i]);
                    i++;
                }
            } else if (obj instanceof boolean[]) {
                boolean[] booleans = (boolean[]) obj;
                length = booleans.length;
                while (i < length) {
                    this.writer.value(booleans[i]);
                    i++;
                }
            } else if (obj instanceof Number[]) {
                Number[] numbers = (Number[]) obj;
                length = numbers.length;
                while (i < length) {
                    encodeValue(numbers[i]);
                    i++;
                }
            } else {
                // Reference-type arrays land here; each element recurses through encodeValue, so
                // nested arrays come out as nested JSON arrays.
                Object[] objects = (Object[]) obj;
                length = objects.length;
                while (i < length) {
                    encodeValue(objects[i]);
                    i++;
                }
            }
            this.writer.endArray();
            return this;
        } else if (obj instanceof Collection) {
            this.writer.beginArray();
            for (Object element : (Collection) obj) {
                encodeValue(element);
            }
            this.writer.endArray();
            return this;
        } else if (obj instanceof Map) {
            this.writer.beginObject();
            // Each entry becomes a named field, so a map of "a" to 1 writes {"a":1}. With
            // ignoreNullValues set, null-valued entries are dropped.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                Object key = entry.getKey();
                try {
                    encodeField((String) key, entry.getValue());
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", new Object[]{key, key.getClass()}), e);
                }
            }
            this.writer.endObject();
            return this;
        } else {
            // The lookup uses the exact runtime class, so a subclass of a registered class is not
            // matched here.
            ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
            if (objectEncoder != null) {
                // The object encoder writes only fields, so this method supplies the enclosing
                // braces.
                this.writer.beginObject();
                objectEncoder.encode(obj, this);
                this.writer.endObject();
                return this;
            }
            ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
            if (valueEncoder != null) {
                // A value encoder writes one bare value with no braces, such as a string or a
                // boolean.
                valueEncoder.encode(obj, this);
                return this;
            } else if (obj instanceof Enum) {
                String name = ((Enum) obj).name();
                ensureActive();
                this.writer.value(name);
                return this;
            } else {
                // Like an object encoder, the fallback writes fields between braces opened here;
                // the default failing fallback throws before writing any field.
                this.writer.beginObject();
                this.fallbackEncoder.encode(obj, this);
                this.writer.endObject();
                return this;
            }
        }
    }

    /**
     * With ignoreNullValues set, a null value omits the name too, so the field vanishes entirely;
     * otherwise the name is followed by JSON null. A non-null value always gets its name and then
     * encodeValue.
     */
    public final JsonValueWriter encodeField(String name, Object obj) throws IOException {
        if (this.ignoreNullValues) {
            if (obj != null) {
                ensureActive();
                this.writer.name(name);
                return encodeValue(obj);
            }
        } else {
            ensureActive();
            this.writer.name(name);
            if (obj == null) {
                this.writer.nullValue();
            } else {
                return encodeValue(obj);
            }
        }
        return this;
    }

    public final void ensureActive() throws IOException {
        if (!this.active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
