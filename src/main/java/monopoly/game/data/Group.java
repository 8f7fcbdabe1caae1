/*
 * Fields that form a monopoly together. checkMonopoly finds a common owner, keeps the
 * ownMonopolies lists of the previous and new owners in step, and flags every field.
 */
package monopoly.game.data;

import java.util.ArrayList;

public class Group {

	private ArrayList<Field> fields = new ArrayList<Field>();
	private PlayerData monopolyOwner;

	public ArrayList<Field> getFields() {
		return fields;
	}

	public void checkMonopoly() {
		// Needs at least one field; an all-unowned group yields a null owner and so no monopoly.
		PlayerData owner = fields.get(0).getOwner();
		for (Field field : fields) {
			if (field.getOwner() != owner)
				owner = null;
		}
		// The ownMonopolies lists are touched only when the holder changes, so repeated checks do
		// not add duplicates.
		if (monopolyOwner != owner) {
			if (monopolyOwner != null)
				monopolyOwner.ownMonopolies.remove(this);
			if (owner != null)
				owner.ownMonopolies.add(this);
			monopolyOwner = owner;
		}
		for (Field field : fields) {
			field.monopoly = owner != null;
		}
	}
}
