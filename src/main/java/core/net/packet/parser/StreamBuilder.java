/*
 * Turns a tokenized definition into a composite StreamOperator and registers it in the shared
 * StreamsContext, so later definitions can use its name as a field type. Index 1 holds the stream
 * name, and each later token names a registered operator, optionally followed by an option and a
 * comment. Each field's operator is cloned from the context and attached as a serializer, a
 * deserializer or both. streamsContext must be assigned before build is called.
 */
package core.net.packet.parser;

import core.external.io.ArrayOperator;
import core.external.io.IDeserializer;
import core.external.io.ISerializer;
import core.external.io.IStreamOperator;
import core.external.io.StreamOperator;

public class StreamBuilder {

    private final String commentDelimiter = "/";
    private final String optionsDelimiter = "#";

    private final String readOption = "read";
    private final String writeOption = "write";
    private final String readWriteOption = "readwrite";

    public StreamsContext streamsContext;

    public StreamOperator build(String[] params) {
        var streamOperator = new StreamOperator();

        // params[0] is never read, and params needs at least two entries.
        var name = params[1];
        streamOperator.setName(name);

        for (int i = 2; i < params.length; i++) {
            var param = params[i];
            String comment = null;
            String options = readWriteOption;

            // The comment is split off before the option, so "array#read/int" gives comment "int",
            // then type "array" and option "read"; "array/int#read" would instead give the comment
            // "int#read".
            if (param.contains(commentDelimiter)) {
                var paramAndComment = param.split(commentDelimiter);
                comment = paramAndComment[1];
                param = paramAndComment[0];
            }

            String type;
            if (param.contains(optionsDelimiter)) {
                var paramTypeAndOption = param.split(optionsDelimiter);
                type = paramTypeAndOption[0];
                options = paramTypeAndOption[1];
            } else {
                type = param;
            }

            // The clone keeps the registered operator untouched by per-field settings; an
            // unregistered type makes getOperator return null, so the clone call throws.
            IStreamOperator operator = streamsContext.getOperator(type).clone();
            operator.setName(name);
            operator.setComment(comment);
            // For arrays the comment names the element type, so "array/int" reads and writes its
            // values with the int operator.
            if (operator instanceof ArrayOperator) ((ArrayOperator) operator).setValueTypeOperator(streamsContext.getOperator(comment));

            // An option that matches none of the three names attaches the field to neither list.
            if (options.equals(readOption)) {
                streamOperator.addSerializer((ISerializer) operator);
            } else if (options.equals(writeOption)) {
                streamOperator.addDeserializer((IDeserializer) operator);
            } else if (options.equals(readWriteOption)) {
                streamOperator.addSerializer((ISerializer) operator);
                streamOperator.addDeserializer((IDeserializer) operator);
            }
        }

        // Registering under the stream name replaces any operator already registered with that
        // name.
        streamsContext.addOperator(streamOperator);
        return streamOperator;
    }

}
