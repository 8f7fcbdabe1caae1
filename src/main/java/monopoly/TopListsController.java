/*
 * Reads leaderboards and friend lists from the user table through DBManager. Each public method
 * builds one query that aliases the column it ranks by as value. getList then flattens every row
 * into four list entries: uid, name, photoUrl and value.
 */
package monopoly;

import core.db.DBManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import monopoly.data.UserData;

import org.apache.log4j.Logger;

/**
 * Топ-листы и списки друзей из таблицы user.
 * Каждый список плоский: на игрока uid, name, photoUrl, value (int).
 */
public class TopListsController {
	private static Logger log = Logger.getLogger(TopListsController.class.getName());
	/**
	 * Limits the three top lists; the two friend queries have no limit.
	 */
	private static final int TOP_SIZE = 10;

	private DBManager dbManager;

	/** value = rankWeeklyWinRate (место, 1 - лучший) */
	public ArrayList<Object> getWeekWinRateGameTop() {
		// Rank 0 means unranked and is excluded; ascending order puts rank 1 first.
		return getList("SELECT uid, name, photoUrl, rankWeeklyWinRate AS value FROM user WHERE rankWeeklyWinRate > 0 ORDER BY rankWeeklyWinRate LIMIT " + TOP_SIZE);
	}

	/** value = rankWinRate (место, 1 - лучший) */
	public ArrayList<Object> getWinRateGameTop() {
		return getList("SELECT uid, name, photoUrl, rankWinRate AS value FROM user WHERE rankWinRate > 0 ORDER BY rankWinRate LIMIT " + TOP_SIZE);
	}

	/** value = money_game */
	public ArrayList<Object> getMoneyGameTop(String gender) {
		// Single quotes in gender are doubled before being placed in the literal.
		return getList("SELECT uid, name, photoUrl, money_game AS value FROM user WHERE gender='" + gender.replace("'", "''") + "' ORDER BY money_game DESC LIMIT " + TOP_SIZE);
	}

	/** игрок и его друзья (friendsList и друзья из facebook), value = rankWinRate, без места - в конце */
	public ArrayList<Object> getTopFriends(UserData userData) {
		// The list starts with '' so the IN clause stays valid when no friends installed the app;
		// friends a and b give '', 'a', 'b'.
		String logins = "''";
		for (String login : userData.friendsThatInstallApp) {
			logins += ", '" + login.replace("'", "''") + "'";
		}
		// "rankWinRate = 0" sorts as 0 for ranked players and 1 for unranked ones, so ranked
		// friends come first by place and unranked ones come last.
		return getList("SELECT uid, name, photoUrl, rankWinRate AS value FROM user WHERE uid IN (" + joinUids(userData.uid, userData.friendsList) + ") OR login IN (" + logins + ") ORDER BY rankWinRate = 0, rankWinRate");
	}

	/** value = level */
	public ArrayList<Object> getFriendsList(ArrayList<Integer> uids) {
		// An empty list returns early, because joinUids is given uids.get(0).
		if (uids.isEmpty()) {
			return new ArrayList<Object>();
		}
		// The first uid appears twice in the IN list, which matches the same rows.
		return getList("SELECT uid, name, photoUrl, level AS value FROM user WHERE uid IN (" + joinUids(uids.get(0), uids) + ")");
	}

	/**
	 * Example: first 7 with uids [3, 5] gives "7, 3, 5".
	 */
	private String joinUids(int first, ArrayList<Integer> uids) {
		String result = String.valueOf(first);
		for (Integer uid : uids) {
			result += ", " + uid;
		}
		return result;
	}

	private ArrayList<Object> getList(String sql) {
		ArrayList<Object> list = new ArrayList<Object>();
		ResultSet result = dbManager.query(sql);
		try {
			while (result.next()) {
				// Callers must read the list in groups of four; its size is four times the row
				// count.
				list.add(result.getInt("uid"));
				list.add(result.getString("name"));
				list.add(result.getString("photoUrl"));
				list.add(result.getInt("value"));
			}
			result.close();
		} catch (SQLException e) {
			log.debug(sql);
			e.printStackTrace();
		} finally {
			try { result.close(); } catch (SQLException e) { e.printStackTrace(); }
		}
		return list;
	}

	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
}
