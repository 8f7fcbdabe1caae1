/*
 * Admin action that adds signed amounts to a user's game money and real money, updating the loaded
 * user and writing both totals to the user table.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class ActionAddMoney extends HtmlInfoWriter {

	static Logger log = Logger.getLogger(ActionAddMoney.class.getName());

	private ApplicationData applicationData;
	private DBManager dbManager;
	private DBQueryData dbQueryData = new DBQueryData();

	public ActionAddMoney(ApplicationData applicationData, DBManager dbManager) {
		this.applicationData = applicationData;
		this.dbManager = dbManager;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		// The close script goes out first so the popup closes even on the early returns.
		htmlInfoPrinter.close();

		if (!(httpRequestData.urlVariables.containsKey("id") && httpRequestData.urlVariables.containsKey("game")
				&& httpRequestData.urlVariables.containsKey("real"))) {
			log.debug("id, game or real not found");
			return;
		}

		// All three parameters must be present and parse as int; for example, game=0 with real=100
		// changes only the real balance.
		int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
		int game = Integer.parseInt(httpRequestData.urlVariables.get("game"));
		int real = Integer.parseInt(httpRequestData.urlVariables.get("real"));

		UserData user = applicationData.getUserById(userId);
		if (user == null)
			user = dbManager.getUserData(userId);
		if (user == null) {
			htmlInfoPrinter.print("User data not found");
			return;
		}

		// Game money goes through addMoneyGame while real money is added directly. Both totals are
		// then read back for the update and for the reply.
		user.addMoneyGame(game);
		user.money_real += real;
		// Absolute values are stored, so the row matches the in-memory object after the update.
		dbQueryData.clear().addArgument("UPDATE").addArgument("user").addArgument("SET").addData("money_game", user.getMoney_game())
				.addData("money_real", user.money_real).addArgument("WHERE").addData("uid", userId);
		dbManager.insert(dbQueryData.getData());

		htmlInfoPrinter.print("uid=" + userId + " money_game=" + user.getMoney_game() + " money_real=" + user.money_real);
	}
}
