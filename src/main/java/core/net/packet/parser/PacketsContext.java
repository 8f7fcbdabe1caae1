/*
 * Registry of packets keyed by their name field; adding a packet whose name is already present
 * replaces the earlier one.
 */
package core.net.packet.parser;

import core.net.packet.BytePacket;

import java.util.HashMap;

public class PacketsContext {

    private HashMap<String, BytePacket> map = new HashMap<>();

    public void putPacket(BytePacket packet) {
        map.put(packet.name, packet);
    }

    /**
     * Returns null when no packet has this name.
     */
    public BytePacket getPacket(String name) {
        return map.get(name);
    }
}
