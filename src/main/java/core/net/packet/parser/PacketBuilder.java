/*
 * Turns a split packet definition line into a BytePacket, registers it in the shared
 * PacketsContext and returns it. initialize must run once, after streamsContext is set, because it
 * builds the header operator from the registered int operator. Each built packet then gets its own
 * clone of that header plus the body operator named on the line.
 */
package core.net.packet.parser;

import core.external.io.IDeserializer;
import core.external.io.ISerializer;
import core.external.io.IStreamOperator;
import core.external.io.StreamOperator;
import core.net.packet.BytePacket;

import org.apache.log4j.Logger;

public class PacketBuilder {
    private static final Logger log = Logger.getLogger(PacketBuilder.class);

    public StreamsContext streamsContext;
    public PacketsContext packetsContext;

    private StreamOperator headerOperator;

    public void initialize() {
        headerOperator = new StreamOperator();

        IStreamOperator typeOperator = streamsContext.getOperator("int").clone();
        typeOperator.setName("type");

        IStreamOperator sizeOperator = streamsContext.getOperator("int").clone();
        sizeOperator.setName("size");

        // Header fields are deserialized and serialized in the same order, type first, then size.
        headerOperator.addDeserializer((IDeserializer) typeOperator);
        headerOperator.addDeserializer((IDeserializer) sizeOperator);

        headerOperator.addSerializer((ISerializer) typeOperator);
        headerOperator.addSerializer((ISerializer) sizeOperator);
    }

    public BytePacket build(String[] params) {
        var packet = new BytePacket();
        packet.setHeaderOperator((StreamOperator) headerOperator.clone());

        // Expected tokens are tag, name, group, type and structure name; a non-numeric group or
        // type throws NumberFormatException.
        var name = params[1];
        var group = Integer.parseInt(params[2]);
        var type = Integer.parseInt(params[3]);
        // group goes from bit 16 upward, type into bits 8..15
        var groupAndType = group << 16;
        // Example: group 2 and type 3 give 131072 | 768 = 131840.
        groupAndType |= type << 8;

        var structureName = params[4];

        packet.setType(groupAndType);
        packet.name = name;
        packet.setStreamOperator((StreamOperator) streamsContext.getOperator(structureName));

        log.debug("build packet " + group + ", " + type + ", " + groupAndType + ", " + packet);

        packetsContext.putPacket(packet);
        return packet;
    }

}
