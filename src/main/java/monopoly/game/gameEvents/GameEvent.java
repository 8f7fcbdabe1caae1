/*
 * Base game event that carries its integer type and the game it belongs to. It logs when handled,
 * forwards dispatch requests to that game and drops the game reference on destroy.
 */
package monopoly.game.gameEvents;

import monopoly.game.Game;

import org.apache.log4j.Logger;

public class GameEvent {

	private static Logger log = Logger.getLogger(GameEvent.class.getName());

	public interface EVENTS extends monopoly.game.gameEvents.EVENTS {
	}

	public int type;
	protected Game game;

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public void handle() {
		log.debug("handle " + getClass().getSimpleName() + " game=" + game.gameId);
	}

	public boolean dispatch(int eventType) {
		return game.dispatch(eventType);
	}

	public void destroy() {
		game = null;
	}
}
