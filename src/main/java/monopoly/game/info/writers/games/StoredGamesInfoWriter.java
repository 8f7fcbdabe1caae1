/*
 * Pages through the games table with the newest uid first, showing pageSize rows per page: times,
 * stake data, linked players and the winner. The page number comes from the page URL parameter and
 * defaults to 0. Previous and next links are added below the table.
 */
package monopoly.game.info.writers.games;

import com.hp.gagawa.java.elements.Table;
import com.hp.gagawa.java.elements.Td;
import com.hp.gagawa.java.elements.Th;
import com.hp.gagawa.java.elements.Tr;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.writers.InfoHooks;

public class StoredGamesInfoWriter extends HtmlInfoWriter {

	/**
	 * Rows per page, used both for the SQL window and to decide whether to show a next link.
	 */
	private int pageSize = 100;

	private DBManager dbManager;
	private ApplicationData applicationData;

	public StoredGamesInfoWriter(DBManager dbManager, ApplicationData applicationData) {
		this.dbManager = dbManager;
		this.applicationData = applicationData;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		int page = 0;
		// The null map check covers the case where the page is opened from a plain link with no
		// parameters.
		if (httpRequestData.urlVariables != null && httpRequestData.urlVariables.get("page") != null)
			page = Integer.parseInt(httpRequestData.urlVariables.get("page"));

		htmlInfoPrinter.h1("Stored games");
		htmlInfoPrinter.print("gamesLastUID=" + applicationData.gamesLastUID);
		htmlInfoPrinter.br();

		Table table = new Table();
		table.setBorder("1");
		Tr head = new Tr();
		for (String column : new String[] { "uid", "startTime", "endTime", "stakeType", "stake", "size", "players", "winner", "isDraw" })
			head.appendChild(new Th().appendText(column));
		table.appendChild(head);

		int rows = 0;
		// MySQL-style LIMIT offset, count; for example, page 2 reads up to 100 rows starting at
		// offset 200.
		ResultSet result = dbManager.query("SELECT * FROM games ORDER BY uid DESC LIMIT " + (page * pageSize) + ", " + pageSize);
		try {
			while (result.next()) {
				Tr tr = new Tr();
				tr.appendChild(new Td().appendText("" + result.getInt("uid")));
				tr.appendChild(new Td().appendText(new Date(result.getLong("startTime")).toString()));
				// An endTime of 0 or less prints a dash instead of a date.
				tr.appendChild(new Td().appendText(result.getLong("endTime") > 0 ? new Date(result.getLong("endTime")).toString() : "-"));
				tr.appendChild(new Td().appendText("" + result.getInt("stakeType")));
				tr.appendChild(new Td().appendText("" + result.getInt("stake")));
				tr.appendChild(new Td().appendText("" + result.getInt("size")));
				String players = "";
				// playersIds holds numeric ids separated by spaces, and each one becomes a user
				// link.
				for (String id : result.getString("playersIds").split(" "))
					players += userLink(Integer.parseInt(id));
				tr.appendChild(new Td().appendText(players));
				// A winner of 0 or less prints a dash.
				tr.appendChild(new Td().appendText(result.getInt("winner") > 0 ? userLink(result.getInt("winner")) : "-"));
				tr.appendChild(new Td().appendText("" + result.getInt("isDraw")));
				table.appendChild(tr);
				rows++;
			}
			result.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		htmlInfoPrinter.out(table.write());

		if (page > 0)
			htmlInfoPrinter.a(InfoHooks.STORED_GAMES + "?page=" + (page - 1), "previous page");
		// A full page suggests more rows may follow; if the total is an exact multiple of 100, the
		// last next link leads to an empty page.
		if (rows == pageSize)
			htmlInfoPrinter.a(InfoHooks.STORED_GAMES + "?page=" + (page + 1), "next page");
	}

	/**
	 * Builds an anchor to the user page whose text is the escaped name when the user is loaded, or
	 * the id otherwise.
	 */
	private String userLink(int id) {
		UserData userData = applicationData.getUserById(id);
		return "<a href='" + InfoHooks.USER + "?id=" + id + "'>" + (userData != null ? escape(userData.name) : id) + "</a> ";
	}
}
