/*
 * Game event of type CIRCLE_END that, once the base class has logged it, gives the bonus-field
 * reward to whoever is gameData.currentPlayer at handling time; gameData must be set before handle
 * runs.
 */
package monopoly.game.gameEvents;

import monopoly.game.data.GameData;
import monopoly.game.operations.BonusFieldOperation;

public class CircleEndEvent extends GameEvent {

	public GameData gameData;

	private BonusFieldOperation bonusFieldOperation = new BonusFieldOperation();

	public CircleEndEvent() {
		type = EVENTS.CIRCLE_END;
	}

	@Override
	public void handle() {
		super.handle();
		bonusFieldOperation.doBonus(gameData.currentPlayer);
	}

	@Override
	public void destroy() {
		gameData = null;
		super.destroy();
	}
}
