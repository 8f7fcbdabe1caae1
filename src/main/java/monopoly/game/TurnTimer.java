package monopoly.game;

import core.Timer;

/**
 * Таймер хода игры.
 */
public class TurnTimer extends Timer {

}
