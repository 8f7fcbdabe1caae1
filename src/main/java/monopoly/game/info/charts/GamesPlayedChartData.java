/*
 * Reads the users whose uid falls in an inclusive range from the monopoly.user table and turns
 * each row into a small record of uid, name and games played, ready for a chart. A read failure is
 * printed and then rethrown as an unchecked IllegalStateException.
 */
package monopoly.game.info.charts;

import core.db.DBManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class GamesPlayedChartData
{

    private DBManager dbManager;

    public GamesPlayedChartData(DBManager dbManager)
    {
        this.dbManager = dbManager;
    }

    /**
     * Both bounds are inclusive, so fromId 5 and toId 7 returns any users with uid 5, 6 or 7. A
     * range with no matching rows gives an empty list.
     */
    public ArrayList<GamesPlayedData> getGamesPlayedToRegisterChart(long fromId, long toId)
    {
        String query = "SELECT name,uid,gamesPlayed FROM monopoly.user where uid >= " + fromId;
        query += " AND uid <= " + toId;
        ResultSet result = dbManager.query(query);
        ArrayList<GamesPlayedData> gamesPlayedList = new ArrayList<>();
        try
        {
            while (result.next())
            {
                GamesPlayedData data = new GamesPlayedData();
                data.uid = result.getInt("uid");
                data.gamesCount = result.getInt("gamesPlayed");
                data.name = result.getString("name");
                gamesPlayedList.add(data);
            }
            result.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return gamesPlayedList;
    }

    /**
     * This is a non-static inner class, so it can be created inside the instance method below. Its
     * fields are filled straight from the uid, gamesPlayed and name columns.
     */
    public class GamesPlayedData
    {
        public int uid;
        public int gamesCount;
        public String name;
    }
}
