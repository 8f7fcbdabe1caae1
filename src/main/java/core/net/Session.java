/*
 * Runs a polling thread over PlayerConnections keyed by connection id. On each pass it asks every
 * connection to listen on its socket, sleeps sleepTime milliseconds, then runs any Runnable target
 * and the afterRun hook, until destroy or stopSession sets isExit. Connections join through add,
 * which hands them the session's DataReader and event router and makes the session their receiver,
 * so a closing connection reaches onClose and is removed. Broadcasts walk the same map under a
 * lock.
 */
package core.net;

import core.IDestroyable;
import core.net.events.SocketDataEventRouter;
import core.net.packet.BytePacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import monopoly.net.commands.CommandsManager;

import org.apache.log4j.Logger;

public class Session extends Thread implements IReceiver, IDestroyable, Thread.UncaughtExceptionHandler {

    private static Logger log = Logger.getLogger(Session.class.getName());

    public int id;
    /**
     * Keyed by each connection's connectionId, so adding a second connection with the same id
     * replaces the first.
     */
    protected ConcurrentHashMap<Integer, PlayerConnection> clients = new ConcurrentHashMap<>();

    /**
     * Volatile so the loop thread sees, on its next pass, a flag set from another thread.
     */
    private volatile Boolean isExit = false;
    protected long sleepTime = 100;

    private DataReader dataReader;
    private CommandsManager commandsManager;
    private SocketDataEventRouter eventRouter;

    /**
     * Every constructor installs this handler on its own thread. It logs the failure at debug
     * level, and the polling loop ends with the thread.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        log.debug("Uncaught Exception " + id + " " + getName());
        log.debug(e.toString());
    }

    public Session(Runnable target, String name, int id, int sleepTime) {
        super(target, name);
        this.id = id;
        this.sleepTime = sleepTime;
        this.setUncaughtExceptionHandler(this);
    }


    public Session(Runnable target, String name, int id) {
        super(target, name);
        this.id = id;
        this.setUncaughtExceptionHandler(this);

    }

    public Session(String name, int id) {
        super(name);
        this.id = id;
        this.setUncaughtExceptionHandler(this);

    }

    @Override
    public void destroy() {
        if (!isExit) {
            isExit = true;
        }
        clients.clear();
    }

    public ConcurrentHashMap<Integer, PlayerConnection> getClients() {
        return clients;
    }


    public PlayerConnection get(int id) {
        return clients.get(id);
    }

    public void add(PlayerConnection client) {
        // Reader and router are copied when a connection is added. Connections added after
        // stopSession therefore get null for both, while earlier ones keep theirs.
        client.setDataReader(dataReader);
        client.setEventRouter(eventRouter);
        clients.put(client.connectionId, client);
        client.setReceiver(this);
    }

    public boolean contains(PlayerConnection playerConnection) {
        return clients.containsKey(playerConnection.connectionId);
    }

    public boolean contains(int id) {
        return clients.containsKey(id);
    }

    public void remove(int id) {
        clients.remove(id).setReceiver(null);
    }

    @Override
    public void remove(PlayerConnection playerConnection) {
        remove(playerConnection.connectionId);
    }

    @Override
    public void onClose(PlayerConnection connection) {
        remove(connection.connectionId);
    }


    @Override
    public void run() {

        // ConcurrentHashMap iteration is weakly consistent, so a pass may or may not visit
        // connections added or removed while it runs.
        while (!isExit) {
            for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {
                PlayerConnection connection = entry.getValue();
                connection.listenSocket();
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // прерывание сна игнорируется, цикл продолжается
            }

            // Thread.run invokes the constructor's Runnable target, when one was given, once per
            // pass.
            super.run();
            afterRun();
        }


    }

    public void afterRun() {

    }

    @Override
    public void handlePacket() {

    }

    public void send(BytePacket packet, PlayerConnection to) {

        to.send(packet);
    }


    /**
     * Блокировка для рассылки по клиентам.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * The lock makes broadcasts wait for one another; add and remove do not take it.
     */
    public void broadcastForAll(BytePacket packet) {

        lock.lock();
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {
            PlayerConnection connection = entry.getValue();
            connection.send(packet);
        }
        lock.unlock();
    }

    public void broadcast(BytePacket packet, PlayerConnection from) {


        lock.lock();
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {
            PlayerConnection connection = entry.getValue();
            // Skips the sender by reference identity, so every other client receives the packet.
            if (connection == from) continue;
            connection.send(packet);
        }
        lock.unlock();

    }

    /**
     * Only sets the exit flag and drops the reader and router; unlike destroy, it leaves the
     * client map intact.
     */
    public void stopSession() {
        isExit = true;
        dataReader = null;
        eventRouter = null;
    }


    public PlayerConnection getByLogin(String login) {
        // Scans linearly, skips connections with no login yet, and returns the first match, or
        // null when no connection has that login.
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()) {

            PlayerConnection connection = entry.getValue();

            if (connection.login == null) {
                continue;
            }

            if (connection.login.equals(login)) {
                return connection;
            }
        }
        return null;
    }

    public Boolean getIsExit() {
        return isExit;
    }


    public long getSleepTime() {
        return sleepTime;
    }


    public void setDataReader(DataReader dataReader) {
        this.dataReader = dataReader;
    }

    public void setCommandsManager(CommandsManager commandsManager) {
        this.commandsManager = commandsManager;
    }

    public CommandsManager getCommandsManager() {
        return commandsManager;
    }


    public void setEventRouter(SocketDataEventRouter eventRouter) {
        this.eventRouter = eventRouter;
    }
}
