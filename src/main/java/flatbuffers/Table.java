/*
 * Holds a FlatBuffers table's position in a buffer and the location and size of its vtable, which
 * init reads and getFieldOffset uses.
 */
package flatbuffers;

import java.nio.ByteBuffer;

import com.google.flatbuffers.Utf8;

public class Table {
    public int pos;
    public ByteBuffer bb;
    public int vtableOffset;
    public int vtableSize;

    public Table() {
        Utf8.getDefault();
    }

    public final int getFieldOffset(int offset) {
        // Offsets at or past the vtable size give 0, the result for an absent field.
        if (offset < this.vtableSize) {
            return this.bb.getShort(this.vtableOffset + offset);
        }
        return 0;
    }

    public final void init(int position, ByteBuffer byteBuffer) {
        this.bb = byteBuffer;
        if (byteBuffer != null) {
            this.pos = position;
            // The vtable lies at the position minus the stored offset
            int offset = position - byteBuffer.getInt(position);
            this.vtableOffset = offset;
            // For example, a position of 100 that holds 12 puts the vtable at 88, and the short at
            // 88 is its size.
            this.vtableSize = this.bb.getShort(offset);
            return;
        }
        this.pos = 0;
        this.vtableOffset = 0;
        this.vtableSize = 0;
    }
}
