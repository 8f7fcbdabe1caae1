/*
 * Popup form to kick or ban one user: it shows the user's escaped name, or the uid if the user is
 * not loaded, and submits id, delay and message to action.ban.
 */
package monopoly.game.info.popups;

import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

public class BanPopupWriter extends HtmlInfoWriter {

	private ApplicationData applicationData;

	public BanPopupWriter(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
		UserData userData = applicationData.getUserById(userId);

		htmlInfoPrinter.b("kick/ban " + (userData != null ? escape(userData.name) : "uid " + userId));
		htmlInfoPrinter.print("<form action='action.ban' method='get'>");
		htmlInfoPrinter.print("<input type='hidden' name='id' value='" + userId + "'/>");
		htmlInfoPrinter.print("ban (minutes, empty to kick) ");
		// The delay starts empty, which the label describes as a kick rather than a timed ban.
		htmlInfoPrinter.textInput("delay", 10, "delay", "");
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("message ");
		// The message field is wider than the numeric fields and starts empty.
		htmlInfoPrinter.textInput("message", 40, "message", "");
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("<input type='submit' value='kick/ban'/></form>");
	}
}
