/*
 * Groups game events by type code and runs them when asked. Adding an event also binds it to this
 * dispatcher's game.
 */
package monopoly.game.gameEvents;

import java.util.ArrayList;
import java.util.HashMap;

import monopoly.game.Game;

public class GameEventsDispatcher implements IGameDispatcher {

	private Game game;
	private HashMap<Integer, ArrayList<GameEvent>> events = new HashMap<Integer, ArrayList<GameEvent>>();

	public GameEventsDispatcher(Game game) {
		this.game = game;
	}

	@Override
	public void addEvent(GameEvent event) {
		event.setGame(game);
		events.computeIfAbsent(event.type, t -> new ArrayList<GameEvent>()).add(event);
	}

	@Override
	public boolean dispatch(int eventType) {
		// A type with no registered events returns false and does nothing. A registered type runs
		// each event in the order it was added and returns true.
		ArrayList<GameEvent> list = events.get(eventType);
		if (list == null)
			return false;
		for (GameEvent event : list) {
			event.handle();
		}
		return true;
	}

	/**
	 * Every event is destroyed before the map is cleared, so each event also loses its game
	 * reference.
	 */
	public void destroy() {
		for (ArrayList<GameEvent> list : events.values()) {
			for (GameEvent event : list) {
				event.destroy();
			}
		}
		events.clear();
		game = null;
	}
}
