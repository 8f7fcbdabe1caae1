/*
 * End-to-end tests for the packet kit. Packet definitions are parsed from the "example" definition
 * file. In the first test, a ConnectionListener accepts a real socket, an event-bus subscriber
 * wraps it in a Connection and hands it to a running ClientSession, and the session's data
 * processor routes the decoded "hello" packet to a listener. The second test loads the parser
 * through an isolated class loader whose search path starts with a jar holding the definition
 * file, and checks that "hello" can still be found.
 */
package core.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import core.net.listening.PacketListener;
import core.net.packet.BytePacket;
import core.net.packet.parser.PacketsParser;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.eventbus.Subscribe;

import core.net.events.ConnectionListenerEvents;

class PacketKitTest {

    @Test
    void aClientPacketParsedFromBpcReachesItsPacketListener() throws Exception {
        PacketsParser parser = new PacketsParser();
        parser.parse("example");
        BytePacket hello = parser.packetsContext.getPacket("hello");
        // The expected type has 1 in bits 16–23 and 1 in bits 8–15: 65536 + 256 = 65792.
        assertEquals(1 << 16 | 1 << 8, hello.type);

        // Capacity 1 with add(): a second routed packet would make the handler throw instead of
        // queueing.
        BlockingQueue<BytePacket> received = new ArrayBlockingQueue<>(1);
        ClientSession clientSession = new ClientSession("KitClients", 1);
        clientSession.dataProcessor.mapDataToListener(hello, new PacketListener() {
            @Override
            public void handle(BytePacket packet) {
                received.add(packet);
            }
        });
        int port;
        // Binding port 0 lets the OS pick a free port. The probe is closed right away so that the
        // listener can bind the same port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        ConnectionListener connectionListener = new ConnectionListener("KitListener", 0);
        connectionListener.setPort(port);
        connectionListener.initialize();
        // A Guava @Subscribe method on this object receives each ClientAcceptEvent. It gives the
        // accepted socket connection id 1 and adds it to the session that owns the listener
        // mapping.
        connectionListener.addEventListener(new Object() {
            @Subscribe
            public void onAccept(ConnectionListenerEvents.ClientAcceptEvent event) {
                Connection connection = new Connection(event.client);
                connection.setConnectionId(1);
                clientSession.add(connection);
            }
        });
        clientSession.start();
        connectionListener.start();

        // Clones the parsed definition so that the values are added to a copy. input holds the
        // values to encode, and the receiving side fills output with the decoded values.
        BytePacket packet = hello.clone();
        packet.input.addAll(List.of(3, 0.5, "Hoş Geldiniz"));
        try (Socket client = new Socket("127.0.0.1", port)) {
            OutputStream out = client.getOutputStream();
            out.write(packet.toBytes());
            out.flush();
            // Waits up to 5 seconds. On timeout poll returns null, and the next line then fails
            // with an exception.
            BytePacket routed = received.poll(5, TimeUnit.SECONDS);
            assertEquals(List.of(3, 0.5, "Hoş Geldiniz"), routed.output);
        }
        clientSession.stopSession();
    }

    @Test
    void packetDefinitionsAreReadFromAPackagedJar(@TempDir Path dir) throws Exception {
        Path jar = dir.resolve("packets.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("example.bpc"));
            out.write(Files.readAllBytes(Path.of("src/main/resources/example.bpc")));
        }
        URL classes = PacketsParser.class.getProtectionDomain().getCodeSource().getLocation();
        URL log4j = org.apache.log4j.Logger.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent keeps the test's own classpath out, so PacketsParser and log4j come only
        // from the listed locations, with the jar searched first. Because the loaded class differs
        // from the test's PacketsParser type, every call below goes through reflection.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL(), classes, log4j}, null)) {
            Object parser = loader.loadClass(PacketsParser.class.getName()).getConstructor().newInstance();
            parser.getClass().getMethod("parse", String.class).invoke(parser, "example");
            Object packetsContext = parser.getClass().getField("packetsContext").get(parser);
            assertNotNull(packetsContext.getClass().getMethod("getPacket", String.class).invoke(packetsContext, "hello"));
        }
    }
}
