/*
 * Returns one page of stored users, filtered by the optional "name" argument, which is URL-decoded
 * and then passed on with single quotes doubled and percent signs removed. Without that argument
 * the filter stays empty.
 */
package monopoly.game.info.writers.usersInfo;

import core.db.DBManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import monopoly.data.UserData;

public class DBUsersCollector implements UsersCollector {
	private DBManager dbManager;
	
	public DBUsersCollector(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	@Override
	public ArrayList<UserData> getUsers(int page, int pageSize, HashMap<String, String> arguments) {
		String nameFilter = "";
		
		if (arguments.containsKey("name")) {
			try {
				// Malformed percent escapes throw IllegalArgumentException, and that catch falls
				// back to the raw value.
				nameFilter = URLDecoder.decode(arguments.get("name").toString(), "UTF-8");
			}
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			catch (IllegalArgumentException e1) {
				nameFilter = arguments.get("name").toString();
			}
			// For example, the input "O'%Neil" becomes "O''Neil".
			nameFilter = nameFilter.replace("'", "''");
			nameFilter = nameFilter.replace("%", "");
		}
		
		return this.dbManager.getUsersData(page * pageSize, pageSize, nameFilter);		
	}
}
