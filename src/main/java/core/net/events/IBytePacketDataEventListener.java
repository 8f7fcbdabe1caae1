/*
 * Handler tied to an integer packet type, set directly or taken from a packet; clone yields copies
 * for reuse.
 */
package core.net.events;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;

public interface IBytePacketDataEventListener {
    void setType(int type);
    void setTypeFromPacket(BytePacket packet);
    int getType();

    IBytePacketDataEventListener clone();

    void handle(BytePacket packet, PlayerConnection playerConnection);
}
