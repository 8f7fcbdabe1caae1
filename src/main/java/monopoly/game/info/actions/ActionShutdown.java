/*
 * Admin action that closes the popup, answers the request and then stops the JVM with exit code 0
 * one second later.
 */
package monopoly.game.info.actions;

import core.net.http.HttpRequestData;

import java.util.Timer;
import java.util.TimerTask;

import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class ActionShutdown extends HtmlInfoWriter {

	static Logger log = Logger.getLogger(ActionShutdown.class.getName());

	/**
	 * Daemon timer, so on its own it does not keep the process running.
	 */
	private Timer timer = new Timer(true);

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.close();
		htmlInfoPrinter.print("shutdown");
		log.debug("shutdown requested from the admin panel");

		// exit a moment later, so the response is sent first
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.exit(0);
			}
		}, 1000);
	}
}
