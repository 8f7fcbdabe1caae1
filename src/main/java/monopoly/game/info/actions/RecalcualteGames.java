/*
 * Rebuilds every user's game counters from the whole games table. Each row's space-separated
 * playersIds are counted as games played. Rows with endTime above zero also count a draw when
 * winner is 0, otherwise a win for the winner and a loss for everyone else. One UPDATE per counted
 * user is written, and a line per user is printed.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class RecalcualteGames extends HtmlInfoWriter {

	private static Logger log = Logger.getLogger(RecalcualteGames.class.getName());

	private DBManager dbManager;

	public RecalcualteGames(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.close();
		htmlInfoPrinter.print("Recalculate games...");
		htmlInfoPrinter.br();

		// uid -> {gamesPlayed, winCount, drawCount, loseCount}
		TreeMap<Integer, int[]> stats = new TreeMap<Integer, int[]>();
		ResultSet result = dbManager.query("SELECT playersIds, winner, endTime FROM games");
		try {
			while (result.next()) {
				int winner = result.getInt("winner");
				// Games without a positive endTime count only toward gamesPlayed.
				boolean ended = result.getLong("endTime") > 0;
				for (String id : result.getString("playersIds").split(" ")) {
					// Each id must be numeric; anything else throws NumberFormatException and
					// stops the run.
					int uid = Integer.parseInt(id);
					int[] userStats = stats.computeIfAbsent(uid, key -> new int[4]);
					userStats[0]++;
					if (!ended)
						continue;
					// Example: playersIds "3 8", winner 8, ended gives user 3 {1, 0, 0, 1} and
					// user 8 {1, 1, 0, 0}.
					if (winner == 0)
						userStats[2]++;
					else if (winner == uid)
						userStats[1]++;
					else
						userStats[3]++;
				}
			}
			result.close();
		} catch (SQLException e) {
			e.printStackTrace();
			// A read failure stops the run before any UPDATE is written.
			throw new IllegalStateException(e);
		}

		DBQueryData dbQueryData = new DBQueryData();
		// TreeMap keeps uids ascending, so updates and output go in uid order. Users with no games
		// in the table are not updated.
		for (Map.Entry<Integer, int[]> entry : stats.entrySet()) {
			int[] userStats = entry.getValue();
			dbQueryData.clear().addArgument("UPDATE").addArgument("user").addArgument("SET")
					.addData("gamesPlayed", userStats[0])
					.addData("winCount", userStats[1])
					.addData("drawCount", userStats[2])
					.addData("loseCount", userStats[3])
					.addArgument("WHERE").addData("uid", entry.getKey());
			dbManager.insert(dbQueryData.getData());

			htmlInfoPrinter.print(entry.getKey() + ": gamesPlayed=" + userStats[0] + " winCount=" + userStats[1] + " drawCount="
					+ userStats[2] + " loseCount=" + userStats[3]);
			htmlInfoPrinter.br();
		}
		log.debug("games recalculated for " + stats.size() + " users");
	}
}
