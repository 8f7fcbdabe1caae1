/*
 * Popup form for adding game money and real money to one user; it shows the current balances when
 * the user is loaded and submits id, game and real to action.addMoney.
 */
package monopoly.game.info.popups;

import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

public class AddMoneyPopup extends HtmlInfoWriter {

	private ApplicationData applicationData;

	public AddMoneyPopup(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		// A missing id makes parseInt throw before anything is written.
		int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
		UserData userData = applicationData.getUserById(userId);

		if (userData != null)
			htmlInfoPrinter.b("add money " + escape(userData.name) + ", money_game=" + userData.getMoney_game() + ", money_real=" + userData.money_real);
		else
			htmlInfoPrinter.b("add money uid " + userId);
		htmlInfoPrinter.print("<form action='action.addMoney' method='get'>");
		// The hidden id carries the user over to the action, which needs id, game and real
		// together.
		htmlInfoPrinter.print("<input type='hidden' name='id' value='" + userId + "'/>");
		htmlInfoPrinter.print("money_game ");
		// Both amounts default to 0, so a field left alone leaves that balance unchanged.
		htmlInfoPrinter.textInput("game", 10, "game", "0");
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("money_real ");
		htmlInfoPrinter.textInput("real", 10, "real", "0");
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("<input type='submit' value='add money'/></form>");
	}
}
