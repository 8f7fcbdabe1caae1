/*
 * Contract for fetching one page of users from a page index, a page size and the request's URL
 * arguments.
 */
package monopoly.game.info.writers.usersInfo;

import java.util.ArrayList;
import java.util.HashMap;

import monopoly.data.UserData;

public interface UsersCollector {
	public ArrayList<UserData> getUsers(int page, int pageSize, HashMap<String, String> arguments);
}
