/*
 * Renders the users admin panel: a filter field, four group buttons and, when the request names a
 * registered group, one page of users from the matching UsersCollector. writeInfo stores the
 * request in a field, which writeMenu then reads to rebuild the current URL for the paging buttons
 * drawn above and below the list. Each user row links to the user, to their current session when
 * the session manager has one, and to ban or unban popups.
 */
package monopoly.game.info.writers.usersInfo;

import core.db.DBManager;
import core.net.Session;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.InfoPrinter;

public class UsersMainPageWriter extends HtmlInfoWriter {
	/**
	 * Passed to every collector, and compared with the result count in writeMenu to decide whether
	 * a following page may exist.
	 */
	private int pageSize = 50;

	private SessionManager sessionManager;
	private ApplicationData applicationData;
	private DBManager dbManager;
	/**
	 * Keys match the group values in the button URLs written by writeInfo; any other group value
	 * yields no list.
	 */
	private HashMap<String, UsersCollector> filtersMap = new HashMap<String, UsersCollector>();

	private HttpRequestData httpRequestData;

	public UsersMainPageWriter(SessionManager sessionManager, ApplicationData applicationData, DBManager dbManager) {
		this.sessionManager = sessionManager;
		this.applicationData = applicationData;
		this.dbManager = dbManager;
		this.initialize();
	}

	private void initialize() {
		this.filtersMap.put("online", new OnlineUsersCollector(sessionManager, applicationData));
		this.filtersMap.put("banned", new BannedUsersCollector(dbManager));
		this.filtersMap.put("admin", new AdminsUsersCollector(dbManager));	
		this.filtersMap.put("all", new DBUsersCollector(dbManager));	
	}

	@Override
	public void setPrinter(InfoPrinter htmlInfoPrinter) {
		super.setPrinter(htmlInfoPrinter);
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		// writeMenu reads path and urlVariables from this field, so this assignment must come
		// before it is called.
		this.httpRequestData = httpRequestData;
		
		this.htmlInfoPrinter.h1("Users main panel");
		this.htmlInfoPrinter.headEnd();
		this.htmlInfoPrinter.body();
		
		this.htmlInfoPrinter.print("Filter");
		this.htmlInfoPrinter.br();
		
		this.htmlInfoPrinter.textInput("test", 40, "test", "");
		this.htmlInfoPrinter.br();
		this.htmlInfoPrinter.button("info.users?group=online", "online users", false);
		this.htmlInfoPrinter.button("info.users?group=banned", "banned users", false);
		this.htmlInfoPrinter.button("info.users?group=all", "all users", false);
		this.htmlInfoPrinter.button("info.users?group=admin", "admin users", false);
		
		this.htmlInfoPrinter.br();
		
		int page = 0;

		// A non-numeric page throws NumberFormatException out of writeInfo; negative numbers are
		// passed through unchanged.
		if ((httpRequestData.urlVariables != null) && (httpRequestData.urlVariables.get("page") != null))
			page = Integer.parseInt(httpRequestData.urlVariables.get("page"));

		if ((httpRequestData.urlVariables != null) && (httpRequestData.urlVariables.get("group") != null)) {
			String group = httpRequestData.urlVariables.get("group");
			UsersCollector usersCollector = this.filtersMap.get(group);
			
			// An unregistered group ends the method here, leaving only the filter controls on the
			// page.
			if (usersCollector == null)
				return;
			
			ArrayList<UserData> users = usersCollector.getUsers(page, this.pageSize, httpRequestData.urlVariables);
			
			this.htmlInfoPrinter.br();
			this.htmlInfoPrinter.print("displayedCount: " + users.size());
			this.htmlInfoPrinter.br();
			this.htmlInfoPrinter.br();

			this.writeMenu(page, users.size());

			for (UserData user : users) {
				this.htmlInfoPrinter.a("info.user?id=" + user.uid, this.escapeHtml(user.name));
				this.htmlInfoPrinter.print(" ");

				this.htmlInfoPrinter.print("uid=" + user.uid);
				Session currentSession = this.sessionManager.getSessionByListenerId(user.uid);

				if (currentSession != null) {
					this.htmlInfoPrinter.print(" ");

					this.htmlInfoPrinter.a("info.session?id=" + currentSession.id, "currentSession - " + this.escapeHtml(currentSession.getName()));
				}
				
				// Online users get a space and a "kick/ban" popup; every other group gets a plain
				// "ban" popup.
				if (group.equals("online")) {
					this.htmlInfoPrinter.print(" ");
					this.htmlInfoPrinter.openPopup("popup.ban?id=" + user.uid, "kick/ban", "kick/ban");
				}
				else
					this.htmlInfoPrinter.openPopup("popup.ban?id=" + user.uid, "ban", "ban");
				
				// ban_time is compared with current epoch milliseconds, so "unban" appears only
				// while the ban ends in the future.
				if (user.ban_time > System.currentTimeMillis()) {
					this.htmlInfoPrinter.openPopup("action.unbun?id=" + user.uid, "unban", "unban");
				}	
				
				this.htmlInfoPrinter.br();
			}

			this.writeMenu(page, users.size());
		}

		this.htmlInfoPrinter.bodyEnd();
		this.htmlInfoPrinter.br();
	}

	/**
	 * Rebuilds the current URL with the page value replaced by a {0} placeholder, then fills it
	 * with page-1 and page+1. Example: path info.users with variables group=online and page=2
	 * gives "info.users?group=online&page={0}" (order follows the map), so the buttons point to
	 * pages 1 and 3.
	 */
	private void writeMenu(int page, int resultSize) {
		String url = httpRequestData.path;
		boolean isFirest = true;

		if (httpRequestData.urlVariables != null) {
			url += "?";

			for (Map.Entry<String, String> entry : httpRequestData.urlVariables.entrySet()) {
				if (isFirest)
					isFirest = false;
				else
					url += "&";

				if (entry.getKey().equals("page"))
					url += this.encodeUrlValue(entry.getKey()) + "={0}";
				else
					url += this.encodeUrlValue(entry.getKey()) + "=" + this.encodeUrlValue(entry.getValue());
			}

			// With an empty variable map this produces "path?&page={0}".
			if (!httpRequestData.urlVariables.containsKey("page"))
				url += "&page={0}";
		}
		else
			url += "?page={0}";

		// On page 0 the previous button is written disabled, although its URL carries page -1.
		if (page != 0)
			this.htmlInfoPrinter.button(url.replace("{0}", "" + (page - 1)), "nextPage", false);
		else
			this.htmlInfoPrinter.button(url.replace("{0}", "" + (page - 1)), "nextPage", true);

		this.htmlInfoPrinter.print(" ");

		// A full page, such as 50 of 50, may have a successor; a short page, such as 30, disables
		// the button.
		if (resultSize >= this.pageSize)
			this.htmlInfoPrinter.button(url.replace("{0}", "" + (page + 1)), "nextPage", false);
		else
			this.htmlInfoPrinter.button(url.replace("{0}", "" + (page + 1)), "nextPage", true);

		this.htmlInfoPrinter.br();
	}

	/**
	 * Decoding first keeps already-encoded values from being encoded twice: "a%20b" decodes to "a
	 * b" and encodes to "a+b". A malformed escape such as "100%" makes decode throw, so the raw
	 * text is encoded, giving "100%25". UTF-8 is always supported, so the outer catch only wraps
	 * the checked exception.
	 */
	private String encodeUrlValue(String value) {
		String decoded = String.valueOf(value);
		try {
			try {
				decoded = URLDecoder.decode(decoded, "UTF-8");
			}
			catch (IllegalArgumentException e) {
				decoded = String.valueOf(value);
			}
			return URLEncoder.encode(decoded, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
