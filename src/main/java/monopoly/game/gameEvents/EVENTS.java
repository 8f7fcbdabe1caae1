/*
 * Integer type codes used as keys when registering and dispatching game events.
 */
package monopoly.game.gameEvents;

public interface EVENTS {
	int GAME_START = 1;
	int NEXT_PLAYER = 2;
	int ROLL = 3;
	int DO_FIELD_ACTION = 4;
	int CIRCLE_END = 5;
}
