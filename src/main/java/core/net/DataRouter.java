/*
 * Sends each BytePacket to the single PacketListener registered for its type. A match is logged at
 * info level. When no listener exists, it logs a warning and drops the packet.
 */
package core.net;

import core.net.listening.PacketListener;
import core.net.packet.BytePacket;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class DataRouter {

    private static final Logger log = Logger.getLogger(DataRouter.class);
    private HashMap<Integer,PacketListener> listeners;

    public DataRouter(){
        listeners = new HashMap<>();
    }
    public void routData(BytePacket packet){
        if (listeners.containsKey(packet.type)) {
            log.info("rout data " + packet.type+", "+listeners.get(packet.type));

            PacketListener listener = listeners.get(packet.type);
            listener.handle(packet);
        } else{
            log.warn("no reader for listener by type " + packet.type + " " +  listeners.size());
        }
    }
    public void addRouter(PacketListener packetListener, int type) {
        // Each type has one listener, so registering a second listener for the same type replaces
        // the first.
        listeners.put(type,packetListener);
    }
}
