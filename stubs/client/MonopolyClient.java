package client;

import core.external.ByteArray;
import core.external.io.ArrayOperator;
import core.external.io.DoubleOperator;
import core.external.io.IDeserializer;
import core.external.io.ISerializer;
import core.external.io.IntOperator;
import core.external.io.StreamOperator;
import core.net.packet.BytePacket;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import main.GlobalSettings;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * STAND-IN for the game client, which does not exist: a terminal client that reads the server's own packet
 * definitions (packets.xml + packets.bpc), sends a packet typed as "name arg arg ..." (an array as 1,2,3) and
 * prints every packet it receives by name with its values. Tests use it as their client.
 * Run: mvn -q exec:exec -Dmain=client.MonopolyClient [-Dargs="127.0.0.1 8881"]
 */
public class MonopolyClient {

    private static HashMap<String, BytePacket> byName;
    private static HashMap<Integer, BytePacket> byType;

    private Socket socket;
    private OutputStream out;
    public LinkedBlockingQueue<BytePacket> received = new LinkedBlockingQueue<>();

    public MonopolyClient(String host, int port) throws IOException {
        loadPackets();
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::readLoop, "client-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** the client sends what the server reads and reads what the server writes: each structure mirrored */
    private static synchronized void loadPackets() {
        if (byName != null) {
            return;
        }
        byName = new HashMap<>();
        byType = new HashMap<>();
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("packets.xml")) {
            for (BytePacket template : context.getBeansOfType(BytePacket.class).values()) {
                StreamOperator structure = template.getStreamOperator();
                StreamOperator mirror = structure instanceof ArrayOperator ? (StreamOperator) structure.clone() : new StreamOperator();
                if (!(structure instanceof ArrayOperator)) {
                    structure.deserializers.forEach(d -> mirror.addSerializer((ISerializer) d));
                    structure.serializers.forEach(s -> mirror.addDeserializer((IDeserializer) s));
                }
                BytePacket packet = new BytePacket();
                packet.setType(template.type);
                packet.setName(template.name);
                packet.setStreamOperator(mirror);
                byName.put(packet.name, packet);
                byType.put(packet.type, packet);
            }
        }
    }

    public void send(String name, Object... values) throws IOException {
        BytePacket packet = byName.get(name).clone();
        packet.input.addAll(Arrays.asList(values));
        synchronized (this) {
            out.write(packet.toBytes());
            out.flush();
        }
    }

    /** "name arg arg ...": arguments typed by the structure, the last text takes the rest of the line */
    public void sendLine(String line) throws IOException {
        String[] words = line.trim().split(" ");
        BytePacket packet = byName.get(words[0]);
        if (packet == null) {
            System.out.println("unknown packet " + words[0]);
            return;
        }
        List<IDeserializer> operators = packet.getStreamOperator().deserializers;
        Object[] values = new Object[operators.size()];
        for (int i = 0; i < values.length; i++) {
            boolean rest = i == values.length - 1 && !(operators.get(i) instanceof ArrayOperator);
            String word = rest ? String.join(" ", Arrays.copyOfRange(words, Math.min(i + 1, words.length), words.length)) : words[i + 1];
            values[i] = parse(operators.get(i), word);
        }
        send(words[0], values);
    }

    private Object parse(IDeserializer operator, String word) {
        if (operator instanceof ArrayOperator) {
            ArrayList<Object> items = new ArrayList<>();
            List<IDeserializer> itemOperators = ((ArrayOperator) operator).deserializers;
            String[] parts = word.isEmpty() ? new String[0] : word.split(",");
            for (int i = 0; i < parts.length; i++) {
                items.add(parse(itemOperators.get(i % itemOperators.size()), parts[i]));
            }
            return items;
        }
        if (operator instanceof IntOperator) {
            return Integer.parseInt(word);
        }
        if (operator instanceof DoubleOperator) {
            return Double.parseDouble(word);
        }
        return word;
    }

    private void readLoop() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int type = in.readInt();
                ByteArray body = new ByteArray();
                body.buffer = in.readNBytes(in.readInt());
                body.length = body.buffer.length;
                BytePacket template = byType.get(type);
                if (template == null) {
                    System.out.println("unknown packet type " + type);
                    continue;
                }
                BytePacket packet = template.clone();
                packet.read(body);
                received.add(packet);
            }
        } catch (IOException e) {
            received.add(closedPacket());
        }
    }

    private BytePacket closedPacket() {
        BytePacket closed = new BytePacket();
        closed.name = "closed";
        closed.type = -1;
        return closed;
    }

    /** next received packet of that name, skipping others; null after the time-out */
    public BytePacket waitFor(String name, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        BytePacket packet;
        while ((packet = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (packet.name.equals(name)) {
                return packet;
            }
        }
        return null;
    }

    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        MonopolyClient client = new MonopolyClient(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : GlobalSettings.port);
        Thread printer = new Thread(() -> {
            try {
                while (true) {
                    BytePacket packet = client.received.take();
                    System.out.println("< " + packet.name + " " + packet.output);
                    if (packet.type == -1) {
                        System.exit(0);
                    }
                }
            } catch (InterruptedException e) {
                // конец
            }
        });
        printer.setDaemon(true);
        printer.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            if (!line.isBlank()) {
                client.sendLine(line);
            }
        }
        client.close();
    }
}
