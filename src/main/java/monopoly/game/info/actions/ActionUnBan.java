/*
 * Admin action that lifts a user's ban by setting ban_time to zero in the loaded user, if there is
 * one, and in the user table.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class ActionUnBan extends HtmlInfoWriter {

	static Logger log = Logger.getLogger(ActionUnBan.class.getName());

	private DBManager dbManager;
	private ApplicationData applicationData;

	public ActionUnBan(DBManager dbManager, ApplicationData applicationData) {
		this.dbManager = dbManager;
		this.applicationData = applicationData;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.close();

		if (!httpRequestData.urlVariables.containsKey("id")) {
			log.debug("id not found");
			return;
		}

		// The id is parsed as int, so a non-numeric id throws before anything changes, and the
		// value concatenated into the statement below is a plain number.
		int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
		UserData user = applicationData.getUserById(userId);
		if (user != null)
			user.ban_time = 0;

		// The row is updated even when the user is not in memory, so offline users are unbanned as
		// well.
		dbManager.insert("UPDATE user SET ban_time=0 WHERE uid=" + userId);
		htmlInfoPrinter.print("uid=" + userId + " unbanned");
	}
}
