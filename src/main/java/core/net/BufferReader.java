/*
 * An empty public class with no fields, constructors or methods.
 */
package core.net;

public class BufferReader {
}
