/*
 * Admin action that adds a signed amount to a user's energy, both in the loaded user object and in
 * the user table.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class ActionAddEnergy extends HtmlInfoWriter {

	static Logger log = Logger.getLogger(ActionAddEnergy.class.getName());

	private ApplicationData applicationData;
	private DBManager dbManager;
	private DBQueryData dbQueryData = new DBQueryData();

	public ActionAddEnergy(ApplicationData applicationData, DBManager dbManager) {
		this.applicationData = applicationData;
		this.dbManager = dbManager;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		// The closing script is written first, so the popup closes whatever happens below,
		// including on the early returns.
		htmlInfoPrinter.close();

		if (!(httpRequestData.urlVariables.containsKey("id") && httpRequestData.urlVariables.containsKey("value"))) {
			log.debug("id or value not found");
			return;
		}

		// Both values go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException before anything changes. A negative value lowers energy; for
		// example, 50 with value=-20 becomes 30.
		int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
		int value = Integer.parseInt(httpRequestData.urlVariables.get("value"));

		// An online user is taken from the in-memory cache so the live object changes too;
		// otherwise the record is loaded from the database.
		UserData user = applicationData.getUserById(userId);
		if (user == null)
			user = dbManager.getUserData(userId);
		if (user == null) {
			htmlInfoPrinter.print("User data not found");
			return;
		}

		user.energy += value;
		// Stores the new total rather than the delta, as UPDATE user SET energy=... WHERE uid=...
		dbQueryData.clear().addArgument("UPDATE").addArgument("user").addArgument("SET").addData("energy", user.energy)
				.addArgument("WHERE").addData("uid", userId);
		dbManager.insert(dbQueryData.getData());

		htmlInfoPrinter.print("uid=" + userId + " energy=" + user.energy);
	}
}
