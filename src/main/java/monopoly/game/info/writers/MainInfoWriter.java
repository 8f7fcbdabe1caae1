/*
 * Renders the admin start page: navigation links, popup links for server actions, counters from
 * ApplicationData and a list of sessions with their client counts. Online users are counted
 * through an OnlineUsersCollector built once in the constructor from the same session manager and
 * application data.
 */
package monopoly.game.info.writers;

import core.net.Session;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.util.Date;

import monopoly.data.ApplicationData;
import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.writers.usersInfo.OnlineUsersCollector;

public class MainInfoWriter extends HtmlInfoWriter {

	private SessionManager sessionManager;
	private ApplicationData applicationData;
	private OnlineUsersCollector onlineUsersCollector;

	public MainInfoWriter(SessionManager sessionManager, ApplicationData applicationData) {
		this.sessionManager = sessionManager;
		this.applicationData = applicationData;
		onlineUsersCollector = new OnlineUsersCollector(sessionManager, applicationData);
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.h1("Server info");
		// The users link preselects the online group.
		htmlInfoPrinter.a(InfoHooks.USERS + "?group=online", "users");
		htmlInfoPrinter.a(InfoHooks.GAMES, "games");
		htmlInfoPrinter.a(InfoHooks.CHAT, "chat");
		htmlInfoPrinter.a(InfoHooks.PURCHASES, "purchases");
		htmlInfoPrinter.br();
		// These open in a small window; popup.restart shows a form first, while action.shutdown
		// acts as soon as its window loads it.
		htmlInfoPrinter.openPopup("popup.restart", "restart", "restart");
		htmlInfoPrinter.openPopup("action.shutdown", "shutdown", "shutdown");
		htmlInfoPrinter.openPopup("action.recalcualteRaiting", "recalculate rating", "recalculate rating");
		htmlInfoPrinter.openPopup("action.recalculateStoredGames", "recalculate games", "recalculate games");
		htmlInfoPrinter.br().br();

		// startDate is read as epoch milliseconds and printed in the server's default time zone.
		htmlInfoPrinter.print("startDate=" + new Date(applicationData.startDate).toString());
		htmlInfoPrinter.br();
		// Counts the users the collector finds at the moment the page is built.
		htmlInfoPrinter.print("online=" + onlineUsersCollector.getUsers(0, 0, null).size());
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("loginRequestInSession=" + applicationData.loginRequestInSession);
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("registerUsersInSession=" + applicationData.registerUsersInSession);
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("gamesPlayedInSession=" + applicationData.gamesPlayedInSession);
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("gamesLastUID=" + applicationData.gamesLastUID);
		htmlInfoPrinter.br();

		htmlInfoPrinter.br();
		// Each session links to its detail page by id, with its name escaped.
		htmlInfoPrinter.b("Sessions " + sessionManager.getSessionsList().size());
		htmlInfoPrinter.br();
		for (Session session : sessionManager.getSessionsList().values()) {
			htmlInfoPrinter.a(InfoHooks.SESSION + "?id=" + session.id, escape(session.getName()) + " clients=" + session.getClients().size());
			htmlInfoPrinter.br();
		}
	}
}
