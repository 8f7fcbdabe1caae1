/*
 * Popup form that collects a delay in minutes and a lobby message and submits both to
 * action.restart.
 */
package monopoly.game.info.popups;

import core.net.http.HttpRequestData;

import monopoly.game.info.HtmlInfoWriter;

public class RestartPopupWriter extends HtmlInfoWriter {

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.b("Restart: message to the lobby, then every player is disconnected after the delay");
		htmlInfoPrinter.print("<form action='action.restart' method='get'>");
		htmlInfoPrinter.print("delay (minutes) ");
		// Defaults to 5 minutes, which ActionRestart turns into 5 * 1000 * 60 = 300000 ms.
		htmlInfoPrinter.textInput("delay", 5, "delay", "5");
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("message ");
		htmlInfoPrinter.textInput("message", 40, "message", "");
		htmlInfoPrinter.br();
		htmlInfoPrinter.print("<input type='submit' value='restart'/></form>");
	}
}
