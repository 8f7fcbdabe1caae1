/*
 * Builds the fixed 40-square board. It first creates one Field for each entry of TYPES, then
 * applies each CITIES row to the square at that row's index, scaling prices from thousands. Every
 * type-1 square has exactly one CITIES row. A group is created the first time its number appears,
 * so CITIES must list group numbers in ascending order from 0 without gaps.
 */
package monopoly.game.data;

import java.util.ArrayList;

public class GameFieldBuilder {

	// field types by board index: 0 start, 1 city, 3 paid bonus, 4 risk, 5/6 surprise, 8 compass, 9 tax,
	// 10 raid, 11 negative bonus, 12 recket, 13 money tree, 14 love, 15 jail
	private static final int[] TYPES = {
			0, 1, 5, 1, 9, 13, 1, 14, 1, 1,
			10, 1, 3, 1, 1, 4, 1, 6, 1, 1,
			8, 1, 1, 11, 1, 12, 1, 1, 13, 1,
			15, 1, 1, 5, 1, 14, 6, 1, 9, 1 };

	// cities in thousands: index, group, buy price, upgrade price, staying price for levels 0..5
	private static final int[][] CITIES = {
			{ 1, 0, 60, 50, 2, 10, 30, 90, 160, 250 },
			{ 3, 0, 60, 50, 4, 20, 60, 180, 320, 450 },
			{ 6, 1, 100, 50, 6, 30, 90, 270, 400, 550 },
			{ 8, 1, 100, 50, 6, 30, 90, 270, 400, 550 },
			{ 9, 1, 120, 50, 8, 40, 100, 300, 450, 600 },
			{ 11, 2, 140, 100, 10, 50, 150, 450, 625, 750 },
			{ 13, 2, 140, 100, 10, 50, 150, 450, 625, 750 },
			{ 14, 2, 160, 100, 12, 60, 180, 500, 700, 900 },
			{ 16, 3, 180, 100, 14, 70, 200, 550, 750, 950 },
			{ 18, 3, 180, 100, 14, 70, 200, 550, 750, 950 },
			{ 19, 3, 200, 100, 16, 80, 220, 600, 800, 1000 },
			{ 21, 4, 220, 150, 18, 90, 250, 700, 875, 1050 },
			{ 22, 4, 220, 150, 18, 90, 250, 700, 875, 1050 },
			{ 24, 4, 240, 150, 20, 100, 300, 750, 925, 1100 },
			{ 26, 5, 260, 150, 22, 110, 330, 800, 975, 1150 },
			{ 27, 5, 260, 150, 22, 110, 330, 800, 975, 1150 },
			{ 29, 5, 280, 150, 24, 120, 360, 850, 1025, 1200 },
			{ 31, 6, 300, 200, 26, 130, 390, 900, 1100, 1275 },
			{ 32, 6, 300, 200, 26, 130, 390, 900, 1100, 1275 },
			{ 34, 6, 320, 200, 28, 150, 450, 1000, 1200, 1400 },
			{ 37, 7, 350, 200, 35, 175, 500, 1100, 1300, 1500 },
			{ 39, 7, 400, 200, 50, 200, 600, 1400, 1700, 2000 } };

	private static final int MAX_LEVEL = 5;

	public static GameField build() {
		GameField gameField = new GameField();
		for (int i = 0; i < TYPES.length; i++) {
			Field field = new Field();
			field.index = i;
			field.type = TYPES[i];
			gameField.fieldsList.add(field);
		}

		ArrayList<Group> groups = new ArrayList<Group>();
		for (int[] city : CITIES) {
			// A new group is added when the row's group number equals the count so far. For
			// example, row {6, 1, ...} finds one group and adds the second; a skipped number would
			// make groups.get throw.
			if (groups.size() == city[1])
				groups.add(new Group());
			Field field = gameField.getFieldData(city[0]);
			field.group = groups.get(city[1]);
			field.group.getFields().add(field);
			// For example, 60 becomes 60000.
			field.buyPrice = city[2] * 1000;
			field.upgradePrice = city[3] * 1000;
			field.maxLevel = MAX_LEVEL;
			// Six rents for levels 0 to 5 from columns 4 to 9, so row {1, 0, ...} gives rents of
			// 2000, 10000, 30000, 90000, 160000 and 250000.
			field.stayingPrices = new int[MAX_LEVEL + 1];
			for (int level = 0; level <= MAX_LEVEL; level++) {
				field.stayingPrices[level] = city[4 + level] * 1000;
			}
		}
		return gameField;
	}
}
