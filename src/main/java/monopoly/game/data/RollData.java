/*
 * Rolls two six-sided dice and stores each die, their sum and whether they match.
 */
package monopoly.game.data;

import java.util.Random;

public class RollData {

	private Random random = new Random();

	public int dice1;
	public int dice2;
	public int diceTotal;
	public boolean isDouble;

	public int roll() {
		dice1 = random.nextInt(6) + 1;
		dice2 = random.nextInt(6) + 1;
		diceTotal = dice1 + dice2;
		isDouble = dice1 == dice2;
		// Returns only the first die; the total is in diceTotal.
		return dice1;
	}
}
