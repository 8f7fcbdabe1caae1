package monopoly.game.operations;

import java.util.Random;

import monopoly.data.ApplicationData;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class BonusFieldOperation {

	private static Logger log = Logger.getLogger(BonusFieldOperation.class.getName());
    
	public ApplicationData applicationData;
	
	public void doBonus(PlayerData playerData){
		int value = randInt(30 , 150) * 1000;		
		playerData.money += value;
		log.debug("doBonus " + playerData + ", " + value); 
	}
	
	public int doNegativeBonus(PlayerData playerData){
		return -200*1000;		
	}
	
	public int doMoneyTree(){
		return randInt(100 , 350) * 1000;	
	}
	
	public void doKofeeBonus(PlayerData playerData){
		int value = randInt(30 , 150) * 1000;		
		playerData.money += value;
		log.debug("doKofeeBonus " + playerData + ", " + value); 
	}
	
	/**
	 * Returns a psuedo-random number between min and max, inclusive.
	 * The difference between min and max can be at most
	 * <code>Integer.MAX_VALUE - 1</code>.
	 *
	 * @param min Minimum value
	 * @param max Maximum value.  Must be greater than min.
	 * @return Integer between min and max, inclusive.
	 * @see java.util.Random#nextInt(int)
	 */
	public static int randInt(int min, int max) {
	    // Usually this can be a field rather than a method variable
	    Random rand = new Random();
	
	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	
	    return randomNum;
	}

	public int doPaydBonus() {
		return randInt(0 , 300) * 1000;
		
	}
}
