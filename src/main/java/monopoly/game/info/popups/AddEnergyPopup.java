/*
 * Popup form for adding energy to one user: it shows the user's name and current energy when the
 * user is loaded, and submits id and value to action.addEnergy.
 */
package monopoly.game.info.popups;

import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

public class AddEnergyPopup extends HtmlInfoWriter {

	private ApplicationData applicationData;

	public AddEnergyPopup(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		// The id parameter is required; without it parseInt receives null and throws.
		int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
		UserData userData = applicationData.getUserById(userId);

		if (userData != null)
			htmlInfoPrinter.b("add energy " + escape(userData.name) + ", energy=" + userData.energy + "/" + userData.energyMax);
		else
			htmlInfoPrinter.b("add energy uid " + userId);
		htmlInfoPrinter.print("<form action='action.addEnergy' method='get'>");
		htmlInfoPrinter.print("<input type='hidden' name='id' value='" + userId + "'/>");
		htmlInfoPrinter.print("energy ");
		// The default of 0 means that submitting without editing adds nothing.
		htmlInfoPrinter.textInput("value", 10, "value", "0");
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("<input type='submit' value='add energy'/></form>");
	}
}
