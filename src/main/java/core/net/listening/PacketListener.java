/*
 * Handler for byte packets; its handle method does nothing with the packet.
 */
package core.net.listening;

import core.net.packet.BytePacket;

public class PacketListener {

    public void handle(BytePacket packet) {

    }
}
