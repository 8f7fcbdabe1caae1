/*
 * Card with a fixed money amount; a subclass may override getMoneyValue to compute the amount
 * instead.
 */
package monopoly.game.operations.gameCards;

public class MoneyCard extends CardBase {

	private int moneyValue;

	public MoneyCard(int moneyValue, int id) {
		super(id);
		this.moneyValue = moneyValue;
	}

	public int getMoneyValue() {
		return moneyValue;
	}
}
