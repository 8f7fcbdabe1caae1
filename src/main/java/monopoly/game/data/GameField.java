/*
 * The board as a list indexed by square; lookups throw outside 0..size-1.
 */
package monopoly.game.data;

import java.util.ArrayList;

public class GameField {

	public ArrayList<Field> fieldsList = new ArrayList<Field>();

	public Field getFieldData(int index) {
		return fieldsList.get(index);
	}

	public Group getGroupForm(int fieldIndex) {
		return getFieldData(fieldIndex).group;
	}

	public void destroy() {
		fieldsList.clear();
	}
}
