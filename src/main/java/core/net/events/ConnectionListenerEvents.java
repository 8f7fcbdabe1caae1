/*
 * Event carrying a newly accepted client Socket, whose toString embeds the socket's own text form.
 */
package core.net.events;

import java.net.Socket;

public class ConnectionListenerEvents {

    public static class ClientAcceptEvent {

        public Socket client;

        public ClientAcceptEvent(Socket client) {
            this.client = client;
        }

        @Override
        public String toString() {
            return "ConnectionListenerEvents.ClientAcceptEvent(client=" + this.client + ")";
        }
    }
}
