/*
 * Event types raised for a connection: one signals a close and carries the close state, the other
 * signals that data arrived and carries the input buffer. Both extend ConnectionEvents, which
 * itself extends Event.
 */
package core.net.events;

import core.event.Event;
import core.net.Connection;
import core.net.data.InputBufferData;

public class ConnectionEvents extends Event {

    public static class CloseEvent extends ConnectionEvents {
        public Connection.CloseState code;

        public CloseEvent(Connection.CloseState code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "ConnectionEvents.CloseEvent(code=" + this.code + ")";
        }
    }

    /**
     * Stores the buffer reference it is given, so listeners read that same buffer object.
     */
    public static class DataReceivedEvent extends ConnectionEvents {
        public InputBufferData inputBuffer;

        public DataReceivedEvent(InputBufferData inputBuffer) {
            this.inputBuffer = inputBuffer;
        }
    }
}
