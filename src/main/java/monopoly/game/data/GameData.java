/*
 * Holds one game's mutable state. It keeps players in three lists that addPlayer fills together:
 * every player who joined, those still in the game, and the turn order. It also holds the current
 * player, the dice, racket and exchange data, a turn counter and a draw-poll flag, which game
 * events read and change.
 */
package monopoly.game.data;

import java.util.ArrayList;

public class GameData {

	public long gameStartTime;

	public ArrayList<PlayerData> playersList = new ArrayList<PlayerData>();
	public ArrayList<PlayerData> currentPlayersList = new ArrayList<PlayerData>();
	public ArrayList<PlayerData> turnQueue = new ArrayList<PlayerData>();
	/**
	 * Volatile so a new current player set by one thread is seen by others.
	 */
	public volatile PlayerData currentPlayer;

	public RollData rollData = new RollData();
	public RecketData recketData = new RecketData();
	public ExchangeData exchangeData = new ExchangeData();

	public int turn;
	public boolean isDrawPoll;

	public void addPlayer(PlayerData playerData) {
		playersList.add(playerData);
		currentPlayersList.add(playerData);
		turnQueue.add(playerData);
	}

	/**
	 * Searches only currentPlayersList and matches by connection id, so a player no longer in the
	 * game gives null.
	 */
	public PlayerData getPlayer(int connectionId) {
		for (PlayerData playerData : currentPlayersList) {
			if (playerData.connection.connectionId == connectionId)
				return playerData;
		}
		return null;
	}

	/**
	 * Empties the lists and drops the current player; the other fields keep their values.
	 */
	public void destroy() {
		playersList.clear();
		currentPlayersList.clear();
		turnQueue.clear();
		currentPlayer = null;
	}
}
