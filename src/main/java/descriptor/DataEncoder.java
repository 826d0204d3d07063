/*
 * Writes an object or a long under a FieldDescriptor and returns an encoder, so calls can chain.
 */
package descriptor;

import java.io.IOException;

public interface DataEncoder {
    DataEncoder encode(FieldDescriptor fieldDescriptor, Object object) throws IOException;

    DataEncoder encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;
}
