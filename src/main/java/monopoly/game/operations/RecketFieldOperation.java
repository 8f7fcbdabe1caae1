package monopoly.game.operations;

import java.util.Random;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.RecketCommand;

import org.apache.log4j.Logger;

public class RecketFieldOperation {

	private static Logger log = Logger.getLogger(RecketFieldOperation.class.getName());
	
	public void doRecket(PlayerData playerData , Game game){
		
		// randInt(20, 50) is inclusive, so the value is 20000 to 50000 in steps of 1000.
		game.gameData.recketData.recketValue = randInt(20 , 50) * 1000;
		// Math.random() is in [0, 1), so this is true about 30% of the time.
		game.gameData.recketData.recketSuccess = Math.random() > 0.7;
		
		log.debug("recket " + game.gameData.recketData.recketValue + ", " + game.gameData.recketData.recketSuccess); 
		
		RecketCommand recketCommand = (RecketCommand) game.getCommandsManager().getCommand(RecketCommand.class);		
		recketCommand.execute(game , playerData);
	}
	
	/**
	 * Requires max >= min. Otherwise the bound passed to nextInt is not positive and it throws.
	 */
	public static int randInt(int min, int max) {
	    // Usually this can be a field rather than a method variable
	    Random rand = new Random();
	
	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	
	    return randomNum;
	}
}
