package monopoly.database;

import core.db.DBManager;

import java.sql.SQLException;

public class OutboxMessagesCount extends BaseDBObject {
    //language=MySQL
    private final String queryPattern = "SELECT COUNT(senderId) FROM messages WHERE senderId=%d;";

    public int uerId;
    public int messagesCount;

    public OutboxMessagesCount(DBManager dataBaseSource) {
        super(dataBaseSource);
    }

    @Override
    protected void parseResult() {
        super.parseResult();

        messagesCount = 0;
        try {
            if (result.next()) {
                try {
                    messagesCount = result.getInt("COUNT(senderId)");
                } catch (NullPointerException e) {
                    messagesCount = 0;
                }
            }
            result.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (!result.isClosed()) result.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void generateInsertSql() {

    }

    @Override
    protected void generateQuerySql() {
        sqlQueryString = String.format(queryPattern, uerId);
    }
}
