/*
 * Ends a turn. A playing player with no money left loses. The turn passes to the next seat unless
 * the player rolled a double and still plays. Players out of the game are removed, and when only
 * one is left that player wins. Otherwise the per-turn state is reset, ROLL is dispatched and
 * clients get a timer update.
 */
package monopoly.game.gameEvents;

import java.util.ArrayList;

import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

public class NextPlayerEvent extends GameEvent {

	private static Logger log = Logger.getLogger(NextPlayerEvent.class.getName());

	public NextPlayerEvent() {
		type = EVENTS.NEXT_PLAYER;
	}

	@Override
	public void handle() {
		super.handle();
		if (game.isEnd)
			return;

		GameData gameData = game.gameData;
		PlayerData player = gameData.currentPlayer;
		if (player.isPlay && player.money <= 0)
			game.onLose(player);

		// a double plays again, otherwise the turn goes to the next seat
		PlayerData next = player;
		if (!player.isPlay || !player.lastTurnDouble) {
			player.turnsInRow = 0;
			ArrayList<PlayerData> queue = gameData.turnQueue;
			// The index wraps around: with 3 players, the player at index 2 is followed by index
			// 0. The next player is found before removal, so indexOf still finds the leaving
			// player.
			next = queue.get((queue.indexOf(player) + 1) % queue.size());
		}
		gameData.currentPlayer = next;
		if (!player.isPlay)
			game.removeFromGame(player);
		// A game reduced to one player ends here, so no roll is dispatched.
		if (gameData.currentPlayersList.size() == 1) {
			game.onWin(gameData.currentPlayersList.get(0));
			return;
		}

		log.debug("next player " + next);
		gameData.isDrawPoll = false;
		gameData.exchangeData.clear();
		// A jailed player's turn in jail is counted before the roll.
		if (next.isJail)
			next.turnsInJail++;
		dispatch(EVENTS.ROLL);

		SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) game.getCommandsManager().getCommand(SendUpdateTimerCommand.class);
		sendUpdateTimerCommand.execute(game);
	}
}
