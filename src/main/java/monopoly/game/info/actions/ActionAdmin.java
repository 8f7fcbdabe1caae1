/*
 * Toggles a user's rightsLevel for a request that carries the user id in its URL. The user is
 * looked up in application data first, then in the database, and the new level is written back
 * with an update.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class ActionAdmin extends HtmlInfoWriter{

	static Logger log = Logger.getLogger(ActionAdmin.class.getName());
	
	private DBManager dbManager;
	private ApplicationData applicationData;
	
	public ActionAdmin(DBManager dbManager, ApplicationData applicationData) {
		this.dbManager = dbManager;
		this.applicationData = applicationData;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.close();

		// Without an id, the request changes nothing.
		if (!httpRequestData.urlVariables.containsKey("id")){
			log.debug("id not found");
			return;
		}

		int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
		log.debug(userId);
		UserData user = getUserFromBase(userId);

		// Flips between two levels: 1 becomes 0, and any other value, such as 0 or 2, becomes 1.
		if (user.rightsLevel==1)
			user.rightsLevel = 0;
		else
			user.rightsLevel = 1;

		String sql = "UPDATE user SET rightsLevel="+user.rightsLevel+" WHERE uid="+userId;
		dbManager.insert(sql);
	}
	
	protected UserData getUserFromBase(int id) {
		UserData userData = applicationData.getUserById(id);
		if (userData==null)
			userData = dbManager.getUserData(id);

		return userData;
	}
	
}
