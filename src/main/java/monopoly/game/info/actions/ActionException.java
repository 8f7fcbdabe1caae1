/*
 * Answers a request by closing the HTML info printer and doing nothing else; the constructor only
 * stores the session manager.
 */
package monopoly.game.info.actions;

import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.util.Timer;

import monopoly.game.info.HtmlInfoWriter;

public class ActionException extends HtmlInfoWriter{

	private Timer timer;
	private SessionManager sessionManager;
	
	public ActionException(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.close();
	}

}
