/*
 * Name-keyed registry of stream operators, seeded with the int, double, utf and array operators;
 * StreamBuilder looks up field types here and adds each composite it builds. Registering under an
 * existing name replaces the earlier entry, so a built stream named "int" would hide the seeded
 * int operator.
 */
package core.net.packet.parser;

import core.external.io.ArrayOperator;
import core.external.io.DoubleOperator;
import core.external.io.IStreamOperator;
import core.external.io.IntOperator;
import core.external.io.UTFStringOperator;

import java.util.HashMap;

public class StreamsContext {

    private HashMap<String, IStreamOperator> operatorsMap = new HashMap<>();

    public StreamsContext() {
        var intOperator = new IntOperator();
        intOperator.setName("int");

        var doubleOperator = new DoubleOperator();
        doubleOperator.setName("double");

        var utfStringOperator = new UTFStringOperator();
        utfStringOperator.setName("utf");

        var arrayOperator = new ArrayOperator();
        arrayOperator.setName("array");

        addOperator(intOperator);
        addOperator(doubleOperator);
        addOperator(utfStringOperator);
        addOperator(arrayOperator);
    }

    public void addOperator(IStreamOperator streamOperator) {
        operatorsMap.put(streamOperator.getName(), streamOperator);
    }

    /**
     * Returns null for any name that was never registered.
     */
    public IStreamOperator getOperator(String type) {
        return operatorsMap.get(type);
    }
}
