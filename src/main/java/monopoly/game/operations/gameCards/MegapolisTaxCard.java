package monopoly.game.operations.gameCards;

import monopoly.game.data.Field;
import monopoly.game.data.GameData;

// the drawing player pays for every upgrade level built on his fields
public class MegapolisTaxCard extends MoneyCard {

	private static final int LEVEL_TAX = 25 * 1000;

	private GameData gameData;

	public MegapolisTaxCard(GameData gameData, int id) {
		super(0, id);
		this.gameData = gameData;
	}

	@Override
	public int getMoneyValue() {
		int levels = 0;
		for (Field field : gameData.currentPlayer.ownFields) {
			levels += field.level;
		}
		return -levels * LEVEL_TAX;
	}
}
