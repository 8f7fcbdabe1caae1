/*
 * Admin action that announces a restart in the lobby chat and, after a delay, closes every player
 * connection in every session. The delay and the message come from the restart popup form.
 */
package monopoly.game.info.actions;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import monopoly.game.info.HtmlInfoWriter;
import monopoly.net.commands.SendChatMessageCommand;

import org.apache.log4j.Logger;

public class ActionRestart extends HtmlInfoWriter {

	static Logger log = Logger.getLogger(ActionRestart.class.getName());

	/**
	 * Daemon timer, so a pending restart does not by itself keep the JVM alive.
	 */
	private Timer timer = new Timer(true);
	private SessionManager sessionManager;

	public ActionRestart(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.close();

		if (!(httpRequestData.urlVariables.containsKey("delay") && httpRequestData.urlVariables.containsKey("message")))
			return;

		// The delay arrives in minutes and may be fractional, and an empty value means zero; for
		// example, 1.5 becomes 1.5 * 1000 * 60 = 90000 ms.
		long delay = 0;
		if (httpRequestData.urlVariables.get("delay").length() > 0)
			delay = (long) (Double.parseDouble(httpRequestData.urlVariables.get("delay")) * 1000.0 * 60.0);

		String message = "";
		try {
			message = URLDecoder.decode(httpRequestData.urlVariables.get("message"), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// An empty message skips the broadcast, but the restart is still scheduled.
		if (message.length() > 0) {
			// Session -2 is taken as the lobby, and the message is broadcast to everyone in it
			// through its chat command.
			Session lobby = sessionManager.getSession(-2);
			SendChatMessageCommand sendChatMessageCommand = (SendChatMessageCommand) lobby.getCommandsManager().getCommand(SendChatMessageCommand.class);
			sendChatMessageCommand.broadcastForAll(new ChatMessage(-1, -2, message), lobby);
		}

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				disconnectAll();
			}
		}, delay);

		htmlInfoPrinter.print("restart in " + delay + " ms");
	}

	/**
	 * Runs on the timer thread, walks each session's clients and calls internalClose on every
	 * connection.
	 */
	private void disconnectAll() {
		log.debug("restart: disconnecting every player");
		for (Session session : sessionManager.getSessionsList().values()) {
			for (PlayerConnection playerConnection : session.getClients().values()) {
				playerConnection.internalClose();
			}
		}
	}
}
