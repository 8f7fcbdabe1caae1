/*
 * Handles a player leaving a running game. The game's leave and game-end commands record the
 * departure as a loss, the player is removed, and, unless the game has closed, the player is moved
 * to session -2 and the turn or the win is settled for those who remain.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.PlayerData;
import monopoly.game.gameEvents.EVENTS;
import monopoly.net.commands.GameEndCommand;
import monopoly.net.commands.LeaveCommand;

import org.apache.log4j.Logger;

/**
* обработчик события "Игрок покинул идущую игру": поражение с уходом, возврат в лобби
*/
public class LeaveGameEventListener extends BaseEventHandler {
	private static Logger log = Logger.getLogger(LeaveGameEventListener.class.getName());
	private GameFactory gameFactory;

	/**
	* @return нового клона листнера
	*/
	public IBytePacketDataEventListener clone() {
		LeaveGameEventListener leaveGameEventListener = new LeaveGameEventListener();
		// The clone shares the game factory and copies the type, so every copy resolves games
		// through the same factory.
		leaveGameEventListener.gameFactory = this.gameFactory;
		leaveGameEventListener.type = this.type;
		return leaveGameEventListener;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		Game game = gameFactory.getGameByPlayer(from);
		// A connection that is in no game is ignored.
		if (game == null) return;

		PlayerData playerData = game.gameData.getPlayer(from.connectionId);
		log.debug("player leaves game " + game.gameId + " " + from.connectionId);

		LeaveCommand leaveCommand = (LeaveCommand) game.getCommandsManager().getCommand(LeaveCommand.class);
		// Leave and lose both run before removeFromGame, so the player is still part of the game
		// when they execute.
		leaveCommand.execute(game, playerData);
		GameEndCommand gameEndCommand = (GameEndCommand) game.getCommandsManager().getCommand(GameEndCommand.class);
		gameEndCommand.lose(from, game, true);
		game.removeFromGame(playerData);
		// If removing the player closed the game, the remaining steps are skipped, including the
		// transfer to the lobby.
		if (game.isClose) return;

		game.sessionManager.transfer(from, game.id, -2);

		// When one player remains, that player wins; otherwise the turn moves on only if the
		// leaving player was the current one.
		if (game.gameData.currentPlayersList.size() == 1) {
			game.onWin(game.gameData.currentPlayersList.get(0));
		} else if (game.gameData.currentPlayer == playerData) {
			game.dispatch(EVENTS.NEXT_PLAYER);
		}
	}

	public void setGameFactory(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}
}
