/*
 * Lists the lobby chat log in stored order, with each line linked to its author's user page.
 */
package monopoly.game.info.writers;

import core.ChatMessage;
import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

public class ChatDataInfoWriter extends HtmlInfoWriter {

	private ApplicationData applicationData;

	public ChatDataInfoWriter(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.h1("Lobby chat");

		for (ChatMessage chatMessage : applicationData.lobbyMessagesLog) {
			UserData userData = applicationData.getUserById(chatMessage.userId);
			// A loaded user shows as their escaped name; otherwise the numeric id becomes the link
			// text.
			htmlInfoPrinter.a(InfoHooks.USER + "?id=" + chatMessage.userId, userData != null ? escape(userData.name) : "" + chatMessage.userId);
			// Message text is escaped because it goes straight into the page.
			htmlInfoPrinter.print(": " + escape(chatMessage.message));
			htmlInfoPrinter.br();
		}
	}
}
