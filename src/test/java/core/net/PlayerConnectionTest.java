/*
 * Tests how PlayerConnection frames and dispatches packets over a loopback socket pair. The server
 * side belongs to a Session that has a DataReader and an event router, and the Recorder handlers
 * collect packets by type. No thread reads the socket: the listen helper calls listenSocket()
 * repeatedly until a condition holds. The cases cover one packet, two packets in one write, a
 * packet split across writes, the peer closing, and a header with a negative size.
 */
package core.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.external.ByteArray;
import core.net.events.BaseEventHandler;
import core.net.events.SocketDataEventRouter;
import core.net.packet.BytePacket;
import core.net.packet.parser.PacketsParser;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class PlayerConnectionTest {

    static class Recorder extends BaseEventHandler {
        /**
         * A copy-on-write list, so the test thread can read it while packets are added.
         */
        List<BytePacket> packets = new CopyOnWriteArrayList<>();

        @Override
        public void handle(BytePacket packet, PlayerConnection from) {
            packets.add(packet);
        }
    }

    @Test
    void packetsOverASocketReachTheirHandlersWithTheSameValues() throws Exception {
        PacketsParser parser = new PacketsParser();
        parser.parse("example");
        BytePacket hello = parser.packetsContext.getPacket("hello");
        BytePacket scores = parser.packetsContext.getPacket("scores");

        DataReader dataReader = new DataReader();
        dataReader.addReader(hello);
        dataReader.addReader(scores);
        Recorder helloHandler = new Recorder();
        // Takes the packet's type so that the router sends only packets of this type to this
        // handler.
        helloHandler.setTypeFromPacket(hello);
        Recorder scoresHandler = new Recorder();
        scoresHandler.setTypeFromPacket(scores);
        SocketDataEventRouter router = new SocketDataEventRouter();
        router.setHandlers(List.of(helloHandler, scoresHandler));

        // connect() finishes through the accept backlog before accept() is called, so both ends
        // are ready on one thread.
        try (ServerSocket serverSocket = new ServerSocket(0);
             Socket client = new Socket("127.0.0.1", serverSocket.getLocalPort());
             Socket accepted = serverSocket.accept()) {
            Session session = new Session("test", 7);
            session.setDataReader(dataReader);
            session.setEventRouter(router);
            PlayerConnection serverSide = new PlayerConnection(null, accepted);
            session.add(serverSide);
            PlayerConnection clientSide = new PlayerConnection(null, client);

            BytePacket helloOut = hello.clone();
            helloOut.input.addAll(List.of(7, 2.5, "MİSAFİR Hoş Geldiniz"));
            clientSide.send(helloOut);
            listen(serverSide, () -> helloHandler.packets.size() == 1);
            assertEquals(List.of(7, 2.5, "MİSAFİR Hoş Geldiniz"), helloHandler.packets.get(0).output);

            BytePacket scoresOut = scores.clone();
            // Each scores field is given as its own mutable List<Object>. The second list mixes
            // ints and strings.
            scoresOut.input.add(new ArrayList<Object>(List.of(1, 2, 3)));
            scoresOut.input.add(new ArrayList<Object>(List.of(5, "Hoş", 6, "MİSAFİR")));
            byte[] scoresBytes = scoresOut.toBytes();
            byte[] helloBytes = helloOut.toBytes();
            // Puts scores and then hello into one buffer, so that both arrive in a single write
            // and the reader must split them.
            byte[] both = Arrays.copyOf(scoresBytes, scoresBytes.length + helloBytes.length);
            System.arraycopy(helloBytes, 0, both, scoresBytes.length, helloBytes.length);
            OutputStream raw = client.getOutputStream();
            raw.write(both);
            listen(serverSide, () -> helloHandler.packets.size() == 2);
            assertEquals(List.of(List.of(1, 2, 3), List.of(5, "Hoş", 6, "MİSAFİR")), scoresHandler.packets.get(0).output);

            // Sends only the first 11 bytes of a scores packet. The connection must buffer them
            // (bufferLength 11) and dispatch nothing until the remaining bytes arrive.
            raw.write(Arrays.copyOf(scoresBytes, 11));
            listen(serverSide, () -> serverSide.bufferLength == 11);
            assertEquals(1, scoresHandler.packets.size());
            raw.write(Arrays.copyOfRange(scoresBytes, 11, scoresBytes.length));
            listen(serverSide, () -> scoresHandler.packets.size() == 2);
            assertEquals(scoresHandler.packets.get(0).output, scoresHandler.packets.get(1).output);

            // When the peer closes, the server side should see the end of the stream, mark itself
            // closed, leave the session and clear its receiver.
            client.close();
            listen(serverSide, () -> serverSide.closed);
            assertFalse(session.contains(serverSide));
            assertTrue(serverSide.getReceiver() == null);
        }
    }

    @Test
    void aHeaderWithANegativeSizeIsDroppedAndNotReadAgain() {
        // An int, then -8 where the size is expected. read() must return null within 2 seconds and
        // consume all 8 bytes, so the same header is not parsed again.
        ByteArray buffer = new ByteArray();
        buffer.writeInt(12345);
        buffer.writeInt(-8);
        assertTimeoutPreemptively(Duration.ofSeconds(2), () -> assertNull(new DataReader().read(buffer)));
        assertEquals(0, buffer.available());
    }

    /**
     * Tries at most 200 rounds of listenSocket() with 10 ms pauses (about 2 seconds), then asserts
     * the condition one last time.
     */
    static void listen(PlayerConnection connection, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            connection.listenSocket();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
