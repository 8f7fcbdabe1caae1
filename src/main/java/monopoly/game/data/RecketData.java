/*
 * A plain holder pairing recketValue with the recketSuccess flag.
 */
package monopoly.game.data;

public class RecketData {
	public int recketValue;
	public boolean recketSuccess;
}
