/*
 * A growable byte buffer with a write end at length and a read cursor at position. Ints, doubles
 * and length-prefixed UTF-8 strings are stored big-endian through ByteBuffer. Writes append at
 * length and grow the array on demand, while reads advance position. compact slides the unread
 * bytes to the front after a read pass so the buffer can be refilled.
 */
package core.external;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Буфер байтов: запись в конец (length), чтение с позиции (position), big-endian как DataInput/DataOutput.
 */
public class ByteArray {

    public byte[] buffer = new byte[4096];
    public int length = 0;
    public int position = 0;

    private void ensure(int bytes) {
        if (length + bytes > buffer.length) {
            // Grows to double the size, or to the exact need if that is larger. For example, 4096
            // bytes with 4090 used and a 10-byte write become 8192.
            byte[] grown = new byte[Math.max(buffer.length * 2, length + bytes)];
            System.arraycopy(buffer, 0, grown, 0, length);
            buffer = grown;
        }
    }

    /** убирает прочитанные байты и освобождает место для чтения из сокета */
    public void compact() {
        System.arraycopy(buffer, position, buffer, 0, length - position);
        length -= position;
        position = 0;
        // Guarantees at least 1024 free bytes past length for the next fill.
        ensure(1024);
    }

    public int available() {
        return length - position;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, 0, bytes, 0, length);
        return bytes;
    }

    public int writeInt(int value) {
        ensure(4);
        ByteBuffer.wrap(buffer, length, 4).putInt(value);
        length += 4;
        return 4;
    }

    public int writeDouble(double value) {
        ensure(8);
        ByteBuffer.wrap(buffer, length, 8).putDouble(value);
        length += 8;
        return 8;
    }

    public int writeUTF(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        ensure(2 + bytes.length);
        // A two-byte length prefix followed by the raw bytes; the returned count includes the
        // prefix, so "ab" writes 4 bytes.
        ByteBuffer.wrap(buffer, length, 2).putShort((short) bytes.length);
        System.arraycopy(bytes, 0, buffer, length + 2, bytes.length);
        length += 2 + bytes.length;
        return 2 + bytes.length;
    }

    public int readInt() {
        int value = ByteBuffer.wrap(buffer, position, 4).getInt();
        position += 4;
        return value;
    }

    public double readDouble() {
        double value = ByteBuffer.wrap(buffer, position, 8).getDouble();
        position += 8;
        return value;
    }

    public String readUTF() {
        // The mask reads the prefix as unsigned, giving 0..65535.
        int size = ByteBuffer.wrap(buffer, position, 2).getShort() & 0xFFFF;
        String value = new String(buffer, position + 2, size, StandardCharsets.UTF_8);
        position += 2 + size;
        return value;
    }
}
