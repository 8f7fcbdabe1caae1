/*
 * Dispatches each received packet to the single handler registered for its type. A packet with no
 * handler is logged and dropped. A RuntimeException thrown by a handler is logged instead of
 * propagating to the caller.
 */
package core.net.events;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Передает принятый пакет обработчику, зарегистрированному для его типа.
 */
public class SocketDataEventRouter {

    private static Logger log = Logger.getLogger(SocketDataEventRouter.class.getName());

    private HashMap<Integer, IBytePacketDataEventListener> handlers = new HashMap<>();

    public void setHandlers(List<IBytePacketDataEventListener> handlers) {
        handlers.forEach(this::addHandler);
    }

    public void addHandler(IBytePacketDataEventListener handler) {
        // One handler per type: a later handler with the same type replaces the earlier one.
        handlers.put(handler.getType(), handler);
    }

    public void route(BytePacket packet, PlayerConnection from) {
        IBytePacketDataEventListener handler = handlers.get(packet.type);
        if (handler == null) {
            log.warn("no handler for packet " + packet);
            return;
        }
        try {
            handler.handle(packet, from);
        } catch (RuntimeException e) {
            log.error("handler " + handler + " failed on " + packet, e);
        }
    }

    @Override
    public SocketDataEventRouter clone() {
        SocketDataEventRouter router = new SocketDataEventRouter();
        // Each copy receives the handlers' own clones, so per-session routers share only the
        // handlers whose clone returns the same object.
        handlers.values().forEach(handler -> router.addHandler(handler.clone()));
        return router;
    }
}
