/*
 * Server-wide shared state: lookup tables, session counters, the lobby chat log and the players
 * held in memory. Users are stored in a concurrent map by uid. Login lookup scans all users and
 * returns the first exact match, or null.
 */
package monopoly.data;

import core.ChatMessage;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Общие данные сервера: игроки в памяти, таблицы, счетчики сессии.
 */
public class ApplicationData {
    public ExpTable standartExpTable;
    public HashMap<Integer, PresentData> presentsTable = new HashMap<Integer, PresentData>();
    public int gamesLastUID;
    public long startDate;

    public int gamesPlayedInSession;
    public int loginRequestInSession;
    public int registerUsersInSession;

    /**
     * A copy-on-write list, so readers can iterate the lobby log while other threads append to it.
     */
    public List<ChatMessage> lobbyMessagesLog = new CopyOnWriteArrayList<ChatMessage>();

    private ConcurrentHashMap<Integer, UserData> users = new ConcurrentHashMap<Integer, UserData>();

    public UserData getUserById(int uid) {
        return users.get(uid);
    }

    public UserData getUserByLogin(String login) {
        for (UserData userData : users.values()) {
            // Called on the argument, so a null login throws; users whose login is null never
            // match.
            if (login.equals(userData.login)) {
                return userData;
            }
        }
        return null;
    }

    public void putUser(UserData userData) {
        users.put(userData.uid, userData);
    }
}
