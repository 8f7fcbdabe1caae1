/*
 * Index page for game info: links to active and stored games, plus a form that sends a uid range
 * as fromId and toId to the games-played page.
 */
package monopoly.game.info.writers.games;

import core.net.http.HttpRequestData;

import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.writers.InfoHooks;

public class GamesInfoMainPage extends HtmlInfoWriter {

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.h1("Games");
		htmlInfoPrinter.a(InfoHooks.ACTIVE_GAMES, "active games");
		htmlInfoPrinter.br();
		htmlInfoPrinter.a(InfoHooks.STORED_GAMES, "stored games");
		htmlInfoPrinter.br();
		htmlInfoPrinter.br();
		// The form tag opens in this print and closes in the last one, so the inputs written
		// between them belong to the form.
		htmlInfoPrinter.print("<form action='" + InfoHooks.GAMES_PLAYED + "' method='get'>games played by users, uid from ");
		htmlInfoPrinter.textInput("fromId", 10, "fromId", "");
		htmlInfoPrinter.print(" to ");
		htmlInfoPrinter.textInput("toId", 10, "toId", "");
		htmlInfoPrinter.print(" <input type='submit' value='show'/></form>");
	}
}
