/*
 * Serves an HTTP info request that bans a user: it reads delay, id and message from the URL
 * variables, prints the parsed values into the HTML output and runs BanCommand taken from the
 * session that getSession(-2) returns.
 */
package monopoly.game.info.actions;

import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import monopoly.game.info.HtmlInfoWriter;
import monopoly.net.commands.BanCommand;

public class ActionBan extends HtmlInfoWriter{

	private SessionManager sessionManager;

	public ActionBan(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.close();

		// All three variables must be present, or the method returns without banning anyone.
		if (! (httpRequestData.urlVariables.containsKey("delay") &&
				httpRequestData.urlVariables.containsKey("id") &&
				httpRequestData.urlVariables.containsKey("message") ) )
			return;

		long delay = 0;
		if (httpRequestData.urlVariables.get("delay").length()>0)
			delay = (long) (Double.parseDouble(httpRequestData.urlVariables.get("delay")) * 1000.0 * 60.0);

		int uiserId = Integer.parseInt(httpRequestData.urlVariables.get("id"));

		String message = "";
		try {
			// If decoding throws, message stays empty and the ban still runs with it.
			message = URLDecoder.decode(httpRequestData.urlVariables.get("message"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}


		htmlInfoPrinter.print(""+delay);
		htmlInfoPrinter.br();
		htmlInfoPrinter.print(""+uiserId);
		htmlInfoPrinter.br();
		htmlInfoPrinter.print(escape(message));


		BanCommand banCommand = (BanCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(BanCommand.class);
		banCommand.execute(uiserId, delay, message);
	}


}
