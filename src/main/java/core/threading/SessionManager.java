/*
 * A registry of running sessions keyed by id. addSession gives each session its own clones of the
 * commands manager, data reader and event router, so sessions do not share that state, and then
 * runs it on a cached thread pool. setCommandsManager, setDataReader and setEventRouter must be
 * called before any addSession, because it clones them. Lookups by connection, connection id or
 * login scan every session in turn and return the first match, or null.
 */
package core.threading;

import core.net.DataReader;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.events.SocketDataEventRouter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import monopoly.net.commands.CommandsManager;

import org.apache.log4j.Logger;

/**
 * Держит сессии по id и запускает цикл каждой в пуле потоков.
 */
public class SessionManager {

    private static Logger log = Logger.getLogger(SessionManager.class.getName());

    private ConcurrentHashMap<Integer, Session> sessionsList = new ConcurrentHashMap<>();
    private ExecutorService executor = Executors.newCachedThreadPool();

    private CommandsManager commandsManager;
    private DataReader dataReader;
    private SocketDataEventRouter eventRouter;

    public void addSession(Session session) {
        session.setCommandsManager(commandsManager.clone());
        session.setDataReader(dataReader.clone());
        session.setEventRouter(eventRouter.clone());
        // Registered before execute so the session can be looked up as soon as its loop runs; a
        // repeated id replaces the map entry.
        sessionsList.put(session.id, session);
        executor.execute(session);
        log.debug("session added " + session.id + " " + session.getName());
    }

    public void removeSession(Session session) {
        sessionsList.remove(session.id);
        // Removed from the map first, so lookups stop finding the session while it shuts down.
        session.stopSession();
    }

    public Session getSession(int id) {
        return sessionsList.get(id);
    }

    public void transfer(PlayerConnection connection, int fromSessionId, int toSessionId) {
        // Both ids must be registered, or this throws NullPointerException; between these two
        // calls the connection is in neither session.
        sessionsList.get(fromSessionId).remove(connection);
        sessionsList.get(toSessionId).add(connection);
    }

    public Session getSessionByListener(PlayerConnection connection) {
        for (Session session : sessionsList.values()) {
            // Identity comparison: a different connection object stored under the same id does not
            // match.
            if (session.get(connection.connectionId) == connection) {
                return session;
            }
        }
        return null;
    }

    public Session getSessionByListenerId(int uid) {
        for (Session session : sessionsList.values()) {
            if (session.contains(uid)) {
                return session;
            }
        }
        return null;
    }

    public PlayerConnection getPlayer(int uid) {
        Session session = getSessionByListenerId(uid);
        return session == null ? null : session.get(uid);
    }

    public PlayerConnection getPlayerByLogin(String login) {
        for (Map.Entry<Integer, Session> entry : sessionsList.entrySet()) {
            PlayerConnection connection = entry.getValue().getByLogin(login);
            if (connection != null) {
                return connection;
            }
        }
        return null;
    }

    public ConcurrentHashMap<Integer, Session> getSessionsList() {
        return sessionsList;
    }

    public void setCommandsManager(CommandsManager commandsManager) {
        this.commandsManager = commandsManager;
    }

    public void setDataReader(DataReader dataReader) {
        this.dataReader = dataReader;
    }

    public void setEventRouter(SocketDataEventRouter eventRouter) {
        this.eventRouter = eventRouter;
    }
}
