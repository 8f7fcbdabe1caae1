/*
 * Plain holder for a packet's type number, size and raw payload bytes.
 */
package core.net.data;

public class BufferPacketData {
    public int type;
    public int size;
    public byte[] bytes;
}
