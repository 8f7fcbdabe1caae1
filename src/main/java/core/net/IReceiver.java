/*
 * Callbacks a connection holder exposes for removal, close handling and packet processing.
 */
package core.net;

public interface IReceiver {
    void remove(PlayerConnection playerConnection);

    void onClose(PlayerConnection connection);

    void handlePacket();
}
