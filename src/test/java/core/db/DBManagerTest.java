/*
 * Tests DBManager against a local MySQL database. The first test checks that the manager connects
 * lazily and that its table lock turns autocommit off and its unlock turns it back on. The second
 * test checks that a quote and a backslash in a value written through DBQueryData are read back
 * unchanged.
 */
package core.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.ResultSet;

import monopoly.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

class DBManagerTest extends ServerTestBase {

    /**
     * Reads the session's autocommit flag through the manager's own connection, so the value
     * reflects the state that lockTable/unlockTable left on that connection.
     */
    private static long autocommit(DBManager dbManager) throws Exception {
        ResultSet result = dbManager.query("SELECT @@autocommit");
        result.next();
        return result.getLong(1);
    }

    @Test
    void connectsOnFirstUseWhenTheDatabaseWasDownAtStartAndRunsItsMultiStatementLock() throws Exception {
        // Nothing listens on port 1, so initialize() must succeed without a working connection.
        // The URL is then pointed at the real server before the first query.
        DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:mysql://127.0.0.1:1/monopoly", "root", "");
        DBManager dbManager = new DBManager();
        dbManager.setDataSource(dataSource);
        dbManager.initialize();
        dataSource.setUrl("jdbc:mysql://127.0.0.1:3306/monopoly");

        dbManager.lockTable();
        // Autocommit is expected to be 0 while the lock is held and 1 again after unlock.
        assertEquals(0, autocommit(dbManager));
        dbManager.unlockTable();
        assertEquals(1, autocommit(dbManager));
    }

    @Test
    void aQuoteOrBackslashInAValueIsStoredAsItIs() throws Exception {
        // An empty argument means the user row gets no extra columns.
        String login = user("");
        DBManager dbManager = bean("dbManager", DBManager.class);
        String name = "Ali'nin \\ evi";
        // Builds "UPDATE user SET `name`='…' WHERE `login`='…'" in the form DBQueryDataTest shows,
        // with the raw name passed in unchanged.
        dbManager.insert(new DBQueryData().addArgument("UPDATE user SET").addData("name", name)
                .addArgument("WHERE").addData("login", login).getData());
        assertEquals(name, dbManager.getUserData(login).name);
    }
}
