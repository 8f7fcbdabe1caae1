/*
 * Starts the game: ordering by sittingPlace makes turns follow seats, so the lowest seat moves
 * first.
 */
package monopoly.game.gameEvents;

import java.util.Comparator;

import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;

public class GameStartEvent extends GameEvent {

	public GameStartEvent() {
		type = EVENTS.GAME_START;
	}

	@Override
	public void handle() {
		super.handle();
		GameData gameData = game.gameData;
		Comparator<PlayerData> bySittingPlace = Comparator.comparingInt(p -> p.sittingPlace);
		gameData.turnQueue.sort(bySittingPlace);
		gameData.currentPlayersList.sort(bySittingPlace);
		// turnQueue must hold at least one player here, or get(0) throws.
		gameData.currentPlayer = gameData.turnQueue.get(0);
		dispatch(EVENTS.ROLL);
	}
}
