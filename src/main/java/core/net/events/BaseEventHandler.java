/*
 * The default packet handler. The router keys it by type, which is set directly or copied from a
 * packet. handle does nothing, and clone returns this same instance, so cloned routers share it.
 */
package core.net.events;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;

/**
 * Основа обработчиков пакетов: обрабатывает пакеты своего типа.
 */
public class BaseEventHandler implements IBytePacketDataEventListener {

    protected int type;

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setTypeFromPacket(BytePacket packet) {
        type = packet.type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public IBytePacketDataEventListener clone() {
        return this;
    }

    @Override
    public void handle(BytePacket packet, PlayerConnection playerConnection) {

    }
}
