/*
 * Renders an HTML list of the games in the game factory's activeGames map, one entry per game.
 * Each entry is a link to that game's detail page plus a details block labelled "info". The
 * block's text is built by chaining addValue calls. Only the game name is HTML-escaped; the other
 * values are written as they are.
 */
package monopoly.game.info.writers.games;

import core.net.http.HttpRequestData;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.info.HtmlInfoWriter;

public class GameInfoWriter extends HtmlInfoWriter {
	private GameFactory gameFactory;

	public GameInfoWriter(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.b("active sessions");
		htmlInfoPrinter.br();
		
		ConcurrentHashMap<Integer,Game> games=gameFactory.activeGames;
		Game game;
		String details;
		
		// Stays false for the first entry, so line breaks appear only between entries and never
		// before the first.
		boolean printBr=false;
		// Iterating a ConcurrentHashMap is weakly consistent: games added or removed during the
		// loop may or may not appear, and no ConcurrentModificationException is thrown.
		for(Map.Entry<Integer,Game> entry:games.entrySet()){
			game=entry.getValue();

			if(printBr)
				this.htmlInfoPrinter.br();
			else
				printBr=true;
			
			this.htmlInfoPrinter.print("<a href='info.game?id=" + game.id
					+ "'>Game - " + this.escapeHtml(game.getName()) + "</a>");
			details = "";
			details = this.addValue(details, "id=", game.id);
			details = this.addValue(details, "isExit=", game.getIsExit());
			details = this.addValue(details, "size=", game.size);
			details = this.addValue(details, "stake=", game.stake);
			details = this.addValue(details, "stakeType=", game.stakeType);
			// gameStartTime is read as epoch milliseconds, and Date.toString formats it in the
			// JVM's default time zone.
			details = this.addValue(details, "startDate=", new Date(game.gameData.gameStartTime).toString());
			
			htmlInfoPrinter.details("info", details);
		}

		
	}

	private String addValue(String s, String valueName, Object value) {
		// Example: addValue("", "id=", 5) gives "id=5<br/>"; a null value appends "null".
		return s + valueName + value + "<br/>";
	}

	private String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
