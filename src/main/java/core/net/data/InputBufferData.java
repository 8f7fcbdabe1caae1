/*
 * Appends bytes from a DataInputStream to a ByteArray whose length counts the filled part of its
 * backing array.
 */
package core.net.data;

import core.external.ByteArray;

import java.io.DataInputStream;
import java.io.IOException;

public class InputBufferData {
    public ByteArray buffer = new ByteArray();
    public int dataThreshold = 4;

    public byte[] getByteBuffer() {
        return buffer.buffer;
    }

    public int getLength() {
        return buffer.length;
    }

    public int read(DataInputStream inputStream) throws IOException {
        byte[] readBuffer = buffer.buffer;

        // Fills only the unused tail past buffer.length; when the array is full, the requested
        // count is zero and read returns 0.
        int bytesAvailable = inputStream.read(readBuffer, buffer.length, readBuffer.length - buffer.length);

        // read returns -1 at end of stream; the stored length must not shrink
        if (bytesAvailable > 0) {
            buffer.length += bytesAvailable;
        }

        return bytesAvailable;
    }
}
