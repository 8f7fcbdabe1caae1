package monopoly.database;

import core.db.DBManager;

import java.sql.SQLException;

public class ReadedInboxCount extends BaseDBObject {
    //language=MySQL
    private final String queryPattern = "SELECT COUNT(receiverId) FROM messages WHERE (receiverId=%d AND mark_delete=0 AND readed=0);";

    public int uerId;
    public int messagesCount;

    public ReadedInboxCount(DBManager dataBaseSource) {
        super(dataBaseSource);
    }

    @Override
    protected void parseResult() {
        super.parseResult();

        messagesCount = 0;
        try {
            if (result.next()) {
                try {
                    messagesCount = result.getInt("COUNT(receiverId)");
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
