/*
 * Loads one page of a player's offline messages through the BaseDBObject hooks. generateQuerySql
 * picks the inbox or outbox query from the public fields, so those fields must be set before the
 * query runs. parseResult turns each row into an OfflineMessage, newest first.
 */
package monopoly.database;

import core.db.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;

import monopoly.data.OfflineMessage;

/**
 * Сообщения игрока uerId, входящие или исходящие, новые первыми, с from по to.
 */
public class OfflineMessages extends BaseDBObject {
    //language=MySQL
    private final String inboxPattern = "SELECT * FROM messages WHERE (receiverId=%d AND mark_delete=0) ORDER BY uid DESC LIMIT %d, %d;";
    //language=MySQL
    private final String outboxPattern = "SELECT * FROM messages WHERE senderId=%d ORDER BY uid DESC LIMIT %d, %d;";

    /**
     * Player whose messages are read: the receiver for the inbox, the sender for the outbox.
     */
    public int uerId;
    /**
     * from and to are row offsets into the newest-first list; to is exclusive.
     */
    public int from;
    public int to;
    public boolean isInbox;
    public ArrayList<OfflineMessage> messageses = new ArrayList<OfflineMessage>();

    public OfflineMessages(DBManager dataBaseSource) {
        super(dataBaseSource);
    }

    @Override
    protected void parseResult() {
        super.parseResult();

        // A new list is built on each parse, so results from an earlier query are not kept.
        messageses = new ArrayList<OfflineMessage>();
        try {
            while (result.next()) {
                OfflineMessage message = new OfflineMessage();
                message.uid = result.getInt("uid");
                message.senderId = result.getInt("senderId");
                message.receiverId = result.getInt("receiverId");
                message.readed = result.getInt("readed");
                message.date = result.getLong("date");
                message.message = result.getString("message");
                messageses.add(message);
            }
            result.close();
        } catch (SQLException e) {
            // An SQL error leaves only the messages read before it.
            e.printStackTrace();
        }
    }

    @Override
    protected void generateInsertSql() {

    }

    @Override
    protected void generateQuerySql() {
        // LIMIT takes an offset and a count: from 10 and to 30 give LIMIT 10, 20, rows 11 to 30.
        // The inbox hides messages marked deleted; the outbox does not.
        sqlQueryString = String.format(isInbox ? inboxPattern : outboxPattern, uerId, from, to - from);
    }
}
