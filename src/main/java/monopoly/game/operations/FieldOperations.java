/*
 * Money and ownership changes for board fields: buying charges the buy price, selling pays back
 * half of the price and of the levels, and upgrading charges one upgrade price per level up to
 * maxLevel.
 */
package monopoly.game.operations;

import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class FieldOperations {

	private static Logger log = Logger.getLogger(FieldOperations.class.getName());

	public void buy(Field field, PlayerData buyer) {
		buyer.money -= field.getBuyPrice();
		buyer.addOwnField(field);
		log.debug("buy " + field.index + " " + buyer);
	}

	// the bank takes the field back for half of what was paid for it and its levels
	public void sell(Field field, PlayerData owner) {
		// A mortgaged field pays nothing back for its base price, and each level pays back half
		// the upgrade price. For example, buy 200, upgrade 100, level 2, not mortgaged gives 100 +
		// 2*100/2 = 200.
		owner.money += (field.getMortgage() ? 0 : field.getBuyPrice() / 2) + field.level * field.getUpgradePrice() / 2;
		owner.removeOwnField(field);
		field.clear();
		log.debug("sell " + field.index + " " + owner);
	}

	public void upgrade(Field field, PlayerData owner) {
		// At max level the call returns without charging anything.
		if (field.level == field.maxLevel)
			return;
		owner.money -= field.getUpgradePrice();
		field.level++;
		log.debug("upgrade " + field.index + " to " + field.level + " " + owner);
	}
}
