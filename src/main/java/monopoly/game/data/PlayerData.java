/*
 * Holds one player's state in a game: money starting at 1,500,000, board position, jail and
 * double-roll counters, and owned fields and monopolies. addOwnField and removeOwnField keep the
 * owned list, the field's owner and the group's monopoly check in step.
 */
package monopoly.game.data;

import core.net.PlayerConnection;

import java.util.ArrayList;

public class PlayerData {

	public static final int START_MONEY = 1500000;

	public PlayerConnection connection;
	public int sittingPlace;
	public int money = START_MONEY;
	public int currentField;
	public int timeOuts;

	public boolean isPlay = true;
	public boolean isJail;
	public int turnsInRow;
	public int turnsInJail;
	public boolean lastTurnDouble;

	public ArrayList<Field> ownFields = new ArrayList<Field>();
	public ArrayList<Group> ownMonopolies = new ArrayList<Group>();

	public void addOwnField(Field field) {
		ownFields.add(field);
		// Owner is set before checkMonopoly, so the group check sees the new owner; removeOwnField
		// clears it the same way.
		field.setOwner(this);
		field.group.checkMonopoly();
	}

	public void removeOwnField(Field field) {
		ownFields.remove(field);
		field.setOwner(null);
		field.group.checkMonopoly();
	}

	@Override
	public String toString() {
		return "PlayerData{id=" + connection.connectionId + ", money=" + money + ", field=" + currentField
				+ ", isPlay=" + isPlay + ", isJail=" + isJail + "}";
	}
}
