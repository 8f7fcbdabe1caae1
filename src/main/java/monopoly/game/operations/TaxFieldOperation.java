/*
 * Computes a tax of 18% of a player's money, truncated to an int.
 */
package monopoly.game.operations;

import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class TaxFieldOperation {	
	private static Logger log = Logger.getLogger(TaxFieldOperation.class.getName());	      

	public int getTax(PlayerData playerData){
		// The double product is truncated toward zero, so 1000 gives 180 and 5 gives 0.
		return (int) (playerData.money *  0.18);
	}	
}
