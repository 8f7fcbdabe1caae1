/*
 * Loads a .bpc resource from the classpath, splits each non-empty line into tokens, and passes it
 * to StreamBuilder or PacketBuilder according to its first token. Lines with any other tag are
 * ignored. Both builders share one StreamsContext, and the results stay in the public contexts.
 */
package core.net.packet.parser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Logger;

public class PacketsParser {

    private static final Logger log = Logger.getLogger(PacketsParser.class.getName());

    private final String STRUCTURE_TAG = "structure";
    private final String PACKET_TAG = "packet";

    public StreamsContext streamsContext = new StreamsContext();
    public PacketsContext packetsContext = new PacketsContext();

    private StreamBuilder streamBuilder = new StreamBuilder();
    private PacketBuilder packetBuilder = new PacketBuilder();

    public PacketsParser() {
        // The contexts are wired before initialize because it looks up the int operator in
        // streamsContext.
        streamBuilder.streamsContext = streamsContext;

        packetBuilder.streamsContext = streamsContext;
        packetBuilder.packetsContext = packetsContext;
        packetBuilder.initialize();
    }

    public void parse(String path) {
        var lines = getFile(path);

        // Lines run in file order, so a structure must come before any packet that names it.
        for (int i = 0; i < lines.size(); i++) {
            var currentData = lines.get(i);
            // Splitting on a single space means doubled spaces yield empty tokens, which shift the
            // positions the builders read.
            var params = currentData.split(" ");

            var type = params[0];
            if (type.equals(STRUCTURE_TAG)) {
                streamBuilder.build(params);
            } else if (type.equals(PACKET_TAG)) {
                packetBuilder.build(params);
            }
        }
    }

    private ArrayList<String> getFile(String path) {
        ArrayList<String> result = new ArrayList<>();

        ClassLoader classLoader = getClass().getClassLoader();

        // getResource returns null when the resource is absent, so the openStream call then throws
        // NullPointerException.
        try (Scanner scanner = new Scanner(classLoader.getResource(path + ".bpc").openStream(), "UTF-8")) {
            while (scanner.hasNextLine()) {
                final String lineFromFile = scanner.nextLine();
                if (lineFromFile.length() > 0) result.add(lineFromFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return result;
    }
}
