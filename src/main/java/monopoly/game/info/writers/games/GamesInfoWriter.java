/*
 * Renders an HTML page listing each game in the factory's activeGames map: a heading, then for
 * each game a link to its info.game page and a collapsible "info" details block. The block covers
 * the game's state, its turn timer and one section per current player. The details text is built
 * by chaining addValue calls, each of which appends a name, a value and a break tag.
 */
package monopoly.game.info.writers.games;

import core.net.http.HttpRequestData;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.PlayerData;
import monopoly.game.info.HtmlInfoWriter;

public class GamesInfoWriter extends HtmlInfoWriter {
	private GameFactory gameFactory;

	public GamesInfoWriter(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		this.htmlInfoPrinter.h1("active games");
		
		// Iterating a ConcurrentHashMap's entry set never throws ConcurrentModificationException,
		// but games added or removed during the loop may or may not be listed.
		ConcurrentHashMap<Integer,Game> games=gameFactory.activeGames;
		Game game;
		
		// A break goes before every entry except the first, so separators sit only between games.
		boolean printBr=false;
		for(Map.Entry<Integer,Game> entry:games.entrySet()){
			game=entry.getValue();

			if(printBr)
				this.htmlInfoPrinter.br();
			else
				printBr=true;
			
			// Only the name is escaped. If getName() returns null, escapeHtml also returns null
			// and the concatenation prints "null".
			this.htmlInfoPrinter.print("<a href='info.game?id=" + game.id+ "'>Game - " + this.escapeHtml(game.getName()) + "</a>");
			
			String details = "";
			
			details = this.addValue(details, "id=", game.id);
			details = this.addValue(details, "isExit=", game.getIsExit());
			details = this.addValue(details, "isEnd=", game.isEnd);
			details = this.addValue(details, "size=", game.size);
			details = this.addValue(details, "stake=", game.stake);
			details = this.addValue(details, "stakeType=", game.stakeType);
			// The start time is read as epoch milliseconds, and Date.toString formats it in the
			// JVM's default time zone.
			details = this.addValue(details, "startDate=", new Date(game.gameData.gameStartTime).toString());
			
			//timer
			details = this.addValue(details, "timer info", "");
			details = this.addValue(details, "isStop=", game.turnTimer.isStop);
			details = this.addValue(details, "delay=", game.turnTimer.delay);
			details = this.addValue(details, "endTime=", game.turnTimer.getEndTime());
			
			details = this.addValue(details, "</br>", "");
			//gameData
			details = this.addValue(details, "currentPlayersListSize=",game.gameData.currentPlayersList.size());
			details = this.addValue(details, "winner=", game.winner);
			
			// Each PlayerData adds its own "player info" block, in list order, so the block grows
			// with the number of players.
			for(PlayerData playerData:game.gameData.currentPlayersList){
				details = this.addValue(details, "player info", "");
				details = this.addValue(details, "isPlay=", playerData.isPlay);
				details = this.addValue(details, "uid=", playerData.connection.connectionId);
				details = this.addValue(details, "money=", playerData.money);
				details = this.addValue(details, "ownFieldSize=", playerData.ownFields.size());
			}
			
			htmlInfoPrinter.details("info", details);
		}
	}


	/**
	 * Concatenation turns the value into text, so a null prints as "null". For example,
	 * addValue("", "id=", 5) gives "id=5<br/>".
	 */
	private String addValue(String s, String valueName, Object value) {
		return s + valueName + value + "<br/>";
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities and copies other characters as
	 * they are, so "A&B" becomes "A&amp;B". A null input returns null.
	 */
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
