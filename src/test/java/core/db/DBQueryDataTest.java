/*
 * Checks the SQL text that DBQueryData builds from a chain of addArgument/addData calls.
 */
package core.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DBQueryDataTest {

    @Test
    void buildsAnUpdateAsItsCallersChainIt() {
        DBQueryData dbQueryData = new DBQueryData();
        dbQueryData.addArgument("UPDATE").addArgument("games");
        // clear() must drop the earlier "UPDATE games" so that only the second chain is left. In a
        // group, addData quotes every value (numbers too) as `col`='value' and separates entries
        // with ", ". The group after WHERE starts fresh, with no leading comma.
        dbQueryData.clear()
                .addArgument("UPDATE").addArgument("user").addArgument("SET")
                .addData("money_game", 1500).addData("lastVisitDate", 1700000000000L).addData("name", "MİSAFİR")
                .addArgument("WHERE").addData("uid", 5);
        assertEquals("UPDATE user SET `money_game`='1500', `lastVisitDate`='1700000000000', `name`='MİSAFİR' WHERE `uid`='5'",
                dbQueryData.getData());
    }
}
