/*
 * Joins a DataReader to a DataRouter. Incoming buffers go to the reader, which publishes each
 * decoded BytePacket back to this object as an event. Those packets are then routed by type to
 * their listener.
 */
package core.net;

import com.google.common.eventbus.Subscribe;

import core.net.data.InputBufferData;
import core.net.listening.PacketListener;
import core.net.packet.BytePacket;

public class DataProcessor {
    private DataReader dataReader;
    private DataRouter dataRouter;
    public DataProcessor(){
        initialize();
    }
    private void initialize(){
        dataReader = new DataReader();
        dataRouter = new DataRouter();
        dataReader.addEventListener(this);
    }
    public void mapDataToListener(BytePacket bytePacket,PacketListener packetListener){

        // Call this before data of that type arrives; otherwise routData finds no listener and
        // only logs a warning.
        dataReader.addReader(bytePacket);
        dataRouter.addRouter(packetListener,bytePacket.type);
    }
    @Subscribe
    public void dataReaded(BytePacket data){
        dataRouter.routData(data);
    }
    public void processData(InputBufferData data,Connection client){
        dataReader.readData(data);
    }
}
