/*
 * Card that holds the index of a target field along with the base card id.
 */
package monopoly.game.operations.gameCards;

public class GoToCard extends CardBase {

	private int goToIndex;

	public GoToCard(int fieldIndex, int id) {
		super(id);
		goToIndex = fieldIndex;
	}

	public int getGoToIndex() {
		return goToIndex;
	}
}
