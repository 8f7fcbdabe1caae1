/*
 * Recomputes three ranks for the users DBManager returns. The first is win rate over all games.
 * The second is win rate over games that ended in the last seven days. The third is game money.
 * Each rank comes from sorting the same list and numbering it from 1. The ranks are then written
 * to the user table and copied onto users cached in ApplicationData, and a line per user is
 * printed.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class RecalculateRaiting extends HtmlInfoWriter {

	private static Logger log = Logger.getLogger(RecalculateRaiting.class.getName());

	/**
	 * 7 days in milliseconds, 604,800,000.
	 */
	private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	private DBManager dbManager;
	private ApplicationData applicationData;

	public RecalculateRaiting(DBManager dbManager, ApplicationData applicationData) {
		this.dbManager = dbManager;
		this.applicationData = applicationData;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.close();
		htmlInfoPrinter.print("Recalculate rating...");
		htmlInfoPrinter.br();

		ArrayList<UserData> users = dbManager.getUersForRate();
		HashMap<Integer, int[]> weekGames = getWeekGames();

		// Highest rate first: 3 wins in 4 games (0.75) ranks above 1 in 2 (0.5). List.sort is
		// stable, so equal rates keep their order from the previous sort.
		users.sort(Comparator.comparingDouble((UserData user) -> rate(user.winCount, user.gamesPlayed)).reversed());
		for (int i = 0; i < users.size(); i++)
			users.get(i).rankWinRate = i + 1;

		users.sort(Comparator.comparingDouble((UserData user) -> {
			// Users with no games in the last week get rate 0 and fall to the end.
			int[] games = weekGames.getOrDefault(user.uid, new int[2]);
			return rate(games[1], games[0]);
		}).reversed());
		for (int i = 0; i < users.size(); i++)
			users.get(i).rankWeeklyWinRate = i + 1;

		// Richest first, by getMoney_game.
		users.sort(Comparator.comparingInt(UserData::getMoney_game).reversed());
		for (int i = 0; i < users.size(); i++)
			users.get(i).rankMoneyGame = i + 1;

		DBQueryData dbQueryData = new DBQueryData();
		// Writing starts only after all three sorts, so users are visited in money order.
		for (UserData user : users) {
			dbQueryData.clear().addArgument("UPDATE").addArgument("user").addArgument("SET")
					.addData("rankWinRate", user.rankWinRate)
					.addData("rankWeeklyWinRate", user.rankWeeklyWinRate)
					.addData("rankMoneyGame", user.rankMoneyGame)
					.addArgument("WHERE").addData("uid", user.uid);
			dbManager.insert(dbQueryData.getData());

			// Cached users get the new ranks too, so loaded user data shows them without rereading
			// the database; uncached users are skipped.
			UserData cachedUser = applicationData.getUserById(user.uid);
			if (cachedUser != null) {
				cachedUser.rankWinRate = user.rankWinRate;
				cachedUser.rankWeeklyWinRate = user.rankWeeklyWinRate;
				cachedUser.rankMoneyGame = user.rankMoneyGame;
			}

			htmlInfoPrinter.print(user.uid + ": rankWinRate=" + user.rankWinRate + " rankWeeklyWinRate=" + user.rankWeeklyWinRate
					+ " rankMoneyGame=" + user.rankMoneyGame);
			htmlInfoPrinter.br();
		}
		log.debug("rating recalculated for " + users.size() + " users");
	}

	private double rate(int wins, int games) {
		// Zero games gives rate 0 instead of a division by zero.
		return games == 0 ? 0 : (double) wins / games;
	}

	// uid -> {games ended in the last week, wins among them}
	private HashMap<Integer, int[]> getWeekGames() {
		HashMap<Integer, int[]> weekGames = new HashMap<Integer, int[]>();
		// Only games with endTime within the last WEEK ms count. A draw (winner 0) adds a game but
		// no win.
		ResultSet result = dbManager.query("SELECT playersIds, winner FROM games WHERE endTime>=" + (System.currentTimeMillis() - WEEK));
		try {
			while (result.next()) {
				int winner = result.getInt("winner");
				for (String id : result.getString("playersIds").split(" ")) {
					int uid = Integer.parseInt(id);
					int[] games = weekGames.computeIfAbsent(uid, key -> new int[2]);
					games[0]++;
					if (winner == uid)
						games[1]++;
				}
			}
			result.close();
		} catch (SQLException e) {
			e.printStackTrace();
			// A read failure stops the whole recalculation before any rank is written.
			throw new IllegalStateException(e);
		}
		return weekGames;
	}
}
