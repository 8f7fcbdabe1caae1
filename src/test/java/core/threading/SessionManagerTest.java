/*
 * Checks that SessionManager.transfer moves a connection from the session with id 101 to the one
 * with id 102. It asserts membership, the receiver, and the manager's lookups by listener, by
 * connection id and by login. The manager is first given a commands manager, a DataReader and an
 * event router, and both sessions are registered under their ids before transfer uses those ids.
 */
package core.threading;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.net.DataReader;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.events.SocketDataEventRouter;

import java.net.ServerSocket;
import java.net.Socket;

import monopoly.net.commands.CommandsManager;

import org.junit.jupiter.api.Test;

class SessionManagerTest {

    @Test
    void transferMovesTheConnectionAndItsReceiver() throws Exception {
        SessionManager sessionManager = new SessionManager();
        sessionManager.setCommandsManager(CommandsManager.getInstance());
        sessionManager.setDataReader(new DataReader());
        sessionManager.setEventRouter(new SocketDataEventRouter());
        Session from = new Session("from", 101);
        Session to = new Session("to", 102);
        sessionManager.addSession(from);
        sessionManager.addSession(to);

        try (ServerSocket serverSocket = new ServerSocket(0);
             Socket client = new Socket("127.0.0.1", serverSocket.getLocalPort());
             Socket accepted = serverSocket.accept()) {
            // A real accepted socket backs the connection. The login is set so that the lookup by
            // login can be checked after the move.
            PlayerConnection connection = new PlayerConnection(null, accepted);
            connection.login = "MİSAFİR";
            from.add(connection);

            sessionManager.transfer(connection, 101, 102);

            assertFalse(from.contains(connection));
            assertTrue(to.contains(connection));
            // The lookups must agree with the move: receiver and session lookup give the target,
            // while the id and login lookups still find the same connection object.
            assertSame(to, connection.getReceiver());
            assertSame(to, sessionManager.getSessionByListener(connection));
            assertSame(connection, sessionManager.getPlayer(connection.connectionId));
            assertSame(connection, sessionManager.getPlayerByLogin("MİSAFİR"));
        }
        // Unregisters both sessions after the sockets are closed by the try block.
        sessionManager.removeSession(from);
        sessionManager.removeSession(to);
    }
}
