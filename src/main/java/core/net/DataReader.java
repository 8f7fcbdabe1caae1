/*
 * Turns received bytes into packets. Each frame is an 8-byte header, a big-endian int type and an
 * int body size, followed by the body. read takes one complete frame from a ByteArray, fills a
 * clone of the template registered for that type and returns it. readData repeats this until no
 * complete frame is left and posts each packet to the registered listeners.
 */
package core.net;

import core.event.EventDispatcher;
import core.external.ByteArray;
import core.net.data.InputBufferData;
import core.net.packet.BytePacket;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Собирает пакеты из принятых байтов (int type, int size, тело) по зарегистрированным шаблонам.
 */
public class DataReader {

    private static Logger log = Logger.getLogger(DataReader.class.getName());

    /**
     * One template per packet type; adding a second one with the same type replaces the first.
     */
    private HashMap<Integer, BytePacket> readers = new HashMap<>();
    private EventDispatcher eventDispatcher = new EventDispatcher();

    public void addReader(BytePacket bytePacket) {
        readers.put(bytePacket.type, bytePacket);
    }

    public void setPackets(List<BytePacket> packets) {
        packets.forEach(this::addReader);
    }

    public void addEventListener(Object listener) {
        eventDispatcher.addEventListener(listener);
    }

    /**
     * @return следующий полный пакет из буфера или null, если пакет еще не пришел целиком
     */
    public BytePacket read(ByteArray buffer) {
        // The loop lets a frame of unknown type be skipped and the next frame be tried in the same
        // call.
        while (buffer.available() >= 8) {
            // The header is read through wrap without moving position, so a frame whose body has
            // not fully arrived keeps its header for the next call.
            int type = ByteBuffer.wrap(buffer.buffer, buffer.position, 4).getInt();
            int size = ByteBuffer.wrap(buffer.buffer, buffer.position + 4, 4).getInt();
            // A negative size cannot be framed, so everything still in the buffer is dropped by
            // moving position to length.
            if (size < 0) {
                log.warn("bad packet size " + size + ", type " + type);
                buffer.position = buffer.length;
                return null;
            }
            // Example: size 20 with 25 bytes available needs 28, so null is returned and position
            // stays on the header.
            if (buffer.available() < 8 + size) {
                return null;
            }
            buffer.position += 8;
            // end is fixed before packet.read, so position lands right after the body however many
            // bytes the packet consumed.
            int end = buffer.position + size;
            BytePacket template = readers.get(type);
            if (template == null) {
                log.warn("unknown packet type " + type + ", size " + size);
                buffer.position = end;
                continue;
            }
            BytePacket packet = template.clone();
            packet.read(buffer);
            buffer.position = end;
            return packet;
        }
        return null;
    }

    public void readData(InputBufferData data) {
        BytePacket packet;
        while ((packet = read(data.buffer)) != null) {
            eventDispatcher.post(packet);
        }
        data.buffer.compact();
    }

    /**
     * The clone shares the same readers map but gets its own EventDispatcher with no listeners.
     */
    @Override
    public DataReader clone() {
        DataReader dataReader = new DataReader();
        dataReader.readers = readers;
        return dataReader;
    }
}
