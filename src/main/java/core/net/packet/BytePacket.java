/*
 * Holds packet metadata and two value lists. toBytes writes an 8-byte header and then encodes
 * input through the structure operator; read decodes a body into output. clone shares the header
 * operator but deep-copies the structure, so copies do not overwrite each other's operator values.
 * A clone starts with empty input and output.
 */
package core.net.packet;

import core.external.ByteArray;
import core.external.io.StreamOperator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Пакет: заголовок (int type, int size) и тело по структуре streamOperator.
 * input - значения для отправки, output - принятые значения.
 */
public class BytePacket {

    public int type;
    public String name;
    public ArrayList<Object> input = new ArrayList<Object>();
    public ArrayList<Object> output = new ArrayList<Object>();

    private StreamOperator headerOperator;
    private StreamOperator streamOperator;

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeaderOperator(StreamOperator headerOperator) {
        this.headerOperator = headerOperator;
    }

    public void setStreamOperator(StreamOperator streamOperator) {
        this.streamOperator = streamOperator;
    }

    public StreamOperator getStreamOperator() {
        return streamOperator;
    }

    @Override
    public BytePacket clone() {
        BytePacket packet = new BytePacket();
        packet.type = type;
        packet.name = name;
        packet.headerOperator = headerOperator;
        packet.streamOperator = (StreamOperator) streamOperator.clone();
        return packet;
    }

    /** заголовок и тело из input */
    public synchronized byte[] toBytes() {
        ByteArray bytes = new ByteArray();
        bytes.writeInt(type);
        // A placeholder size, patched at offset 4 once the body length is known. It counts body
        // bytes only, so a body of one int gives 8 header bytes plus a size of 4.
        bytes.writeInt(0);
        streamOperator.setValue(input);
        int size = streamOperator.deserialize(bytes);
        ByteBuffer.wrap(bytes.buffer, 4, 4).putInt(size);
        return bytes.toBytes();
    }

    /** читает тело из source в output */
    @SuppressWarnings("unchecked")
    public void read(ByteArray source) {
        streamOperator.serialize(source);
        // Copies the operator's list so this packet's output stays detached from the operator.
        output = new ArrayList<Object>((List<Object>) streamOperator.getValue());
    }

    @Override
    public String toString() {
        return "BytePacket(" + name + ", " + type + ", input=" + input + ", output=" + output + ")";
    }
}
