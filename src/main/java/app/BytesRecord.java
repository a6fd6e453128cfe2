/*
 * Holds an optional byte payload after the fields that Element handles, stored as a 2-byte length
 * followed by that many bytes. copy gives the copy its own array, so the copy and the original
 * never share one.
 */
package app;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BytesRecord extends Element {
    public byte[] data = null;

    public final Element copy() {
        // Element.copy supplies the clone of the inherited state, and the cast expects it to be a
        // BytesRecord.
        BytesRecord copy = (BytesRecord) super.copy();
        if (this.data == null) {
            copy.data = null;
        } else {
            copy.data = new byte[this.data.length];

            for (int i = 0; i < this.data.length; ++i) {
                copy.data[i] = this.data[i];
            }
        }

        return copy;
    }

    public BytesRecord(int flags) {
        super(flags);
    }

    public final boolean read(InputStream stream) throws IOException {
        if (super.read(stream)) {
            int length;
            // A length of 0 leaves data as it was, so a new record keeps null. readFully throws
            // EOFException if the stream ends before length bytes arrive.
            if ((length = PacketBuffer.readUnsigned(stream, 2)) > 0) {
                this.data = new byte[length];
                new DataInputStream(stream).readFully(this.data, 0, length);
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean write(OutputStream stream) throws IOException {
        super.write(stream);
        // A null payload is written as length 0, which read turns back into null on a new record.
        if (this.data != null) {
            int length = this.data.length;
            PacketBuffer.writeInt(stream, length, 2);
            stream.write(this.data, 0, length);
        } else {
            PacketBuffer.writeInt(stream, 0, 2);
        }

        return true;
    }
}
