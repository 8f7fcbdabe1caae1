/*
 * Wires a minimal server. start parses the packet definitions, maps the hello and scores packets
 * to this listener on a client session, and opens a connection listener whose accept events come
 * back to onClientAccept. Each accepted socket becomes a Connection with an increasing id and
 * joins the session. Mapped packets are logged by name together with their decoded output. The
 * session is started before the listener begins accepting.
 */
package core.net.example;

import com.google.common.eventbus.Subscribe;

import core.net.ClientSession;
import core.net.Connection;
import core.net.ConnectionListener;
import core.net.events.ConnectionListenerEvents;
import core.net.listening.PacketListener;
import core.net.packet.BytePacket;
import core.net.packet.parser.PacketsParser;

import org.apache.log4j.Logger;

/**
 * Пример сетевого набора: принимает клиентов на порту (аргумент, по умолчанию 8882) и печатает их пакеты
 * hello (int, double, utf) и scores (массив int и массив пар int, utf), описанные в example.bpc.
 */
public class PrintPacketsExample extends PacketListener {

    private static final Logger log = Logger.getLogger(PrintPacketsExample.class);

    private ClientSession clientSession;
    private int lastConnectionId = 0;

    public PrintPacketsExample(ClientSession clientSession) {
        this.clientSession = clientSession;
    }

    @Subscribe
    public void onClientAccept(ConnectionListenerEvents.ClientAcceptEvent event) {
        Connection connection = new Connection(event.client);
        // Pre-increment makes ids start at 1 and rise by one per accepted client.
        connection.setConnectionId(++lastConnectionId);
        clientSession.add(connection);
    }

    @Override
    public void handle(BytePacket packet) {
        log.info(packet.name + " " + packet.output);
    }

    public static ConnectionListener start(int port) {
        PacketsParser packetsParser = new PacketsParser();
        // Loads the definitions named example; the getPacket calls below need them to contain
        // hello and scores.
        packetsParser.parse("example");

        ClientSession clientSession = new ClientSession("ExampleClients", 1);
        PrintPacketsExample printer = new PrintPacketsExample(clientSession);
        clientSession.dataProcessor.mapDataToListener(packetsParser.packetsContext.getPacket("hello"), printer);
        clientSession.dataProcessor.mapDataToListener(packetsParser.packetsContext.getPacket("scores"), printer);

        ConnectionListener connectionListener = new ConnectionListener("ExampleListener", 0);
        connectionListener.setPort(port);
        connectionListener.initialize();
        // Subscribes after initialize, so accept events reach onClientAccept.
        connectionListener.addEventListener(printer);

        clientSession.start();
        connectionListener.start();
        return connectionListener;
    }

    public static void main(String[] args) {
        // The port comes from the first argument, else 8882; a non-numeric argument throws
        // NumberFormatException.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8882);
    }
}
