/*
 * Keeps network connections by their connection id, subscribes to each added connection's events
 * and passes received data, with its source connection, to this session's own DataProcessor. After
 * each run it calls listen() on every connection it holds. Close events are only logged at debug
 * level.
 */
package core.net;

import com.google.common.eventbus.Subscribe;

import core.net.events.ConnectionEvents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ClientSession extends threading.Session {

    private static final Logger log = Logger.getLogger(ClientSession.class);
    /**
     * Keyed by getConnectionId(); the concurrent map lets connections be added or removed while
     * afterRun iterates over them.
     */
    protected ConcurrentHashMap<Integer, Connection> clients = new ConcurrentHashMap<>();
    public DataProcessor dataProcessor;

    public ClientSession(Runnable target, String name, int id, int sleepTime) {
        super(target, name, id, sleepTime);
        dataProcessor = new DataProcessor();

    }

    public ClientSession(Runnable target, String name, int id) {
        super(target, name, id);
        dataProcessor = new DataProcessor();
    }

    public ClientSession(String name, int id) {
        super(name, id);
        dataProcessor = new DataProcessor();
    }

    public Connection get(int id) {
        return clients.get(id);
    }

    /**
     * A connection whose id is already present replaces the earlier map entry.
     */
    public void add(Connection client) {
        clients.put(client.getConnectionId(), client);
        // This registration routes the connection's events to the @Subscribe methods below.
        client.addEventListener(this);
    }

    public boolean contains(Connection connection) {
        return clients.containsKey(connection.getConnectionId());
    }

    public boolean contains(int id) {
        return clients.containsKey(id);
    }

    public void remove(int id) {
        // The id must be present: for an unknown id, client is null and the next line throws a
        // NullPointerException.
        Connection client = clients.remove(id);
        client.removeEventListener(this);
    }

    public void remove(Connection connection) {
        remove(connection.getConnectionId().intValue());
    }

    @Subscribe
    public void onClose(ConnectionEvents.CloseEvent event){
        log.debug(event.toString());
    }
    @Subscribe
    public void onDataReceived(ConnectionEvents.DataReceivedEvent event){
        dataProcessor.processData(event.inputBuffer,(Connection) event.target);
    }
    @Override
    public void afterRun() {
        for (Map.Entry<Integer,Connection> entry : clients.entrySet()) {
            Connection connection = entry.getValue();
            connection.listen();
        }
        
    }
}
