/*
 * One board square. City squares also carry a group, prices and per-level rents; other squares
 * have only an index and type. Only package code can set the owner. clear resets owner, level and
 * mortgage and then re-evaluates the group's monopoly.
 */
package monopoly.game.data;

public class Field {

	public int index;
	public int type;
	public int level;
	public int maxLevel;

	Group group;
	int buyPrice;
	int upgradePrice;
	int[] stayingPrices;
	boolean monopoly;

	private PlayerData owner;
	private boolean mortgage;

	public PlayerData getOwner() {
		return owner;
	}

	void setOwner(PlayerData owner) {
		this.owner = owner;
	}

	public int getBuyPrice() {
		return buyPrice;
	}

	public int getUpgradePrice() {
		return upgradePrice;
	}

	// rent of the current level, doubled on an unbuilt field of a monopoly
	public int getStayingPrice() {
		// For example, a level-0 rent of 2000 in a monopoly gives 4000; at level 2 the rent is
		// stayingPrices[2], not doubled.
		return monopoly && level == 0 ? stayingPrices[0] * 2 : stayingPrices[level];
	}

	public boolean getMortgage() {
		return mortgage;
	}

	public void setMortgage(boolean mortgage) {
		this.mortgage = mortgage;
	}

	public boolean isMonopoly() {
		return monopoly;
	}

	public void clear() {
		owner = null;
		level = 0;
		mortgage = false;
		group.checkMonopoly();
	}
}
