/*
 * Sends a player to a random board field and tells the game's compass command which field it was.
 */
package monopoly.game.operations;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.CompassCommand;

import org.apache.log4j.Logger;

public class CompassFieldOperation {	
	private static Logger log = Logger.getLogger(CompassFieldOperation.class.getName());	      
	public void doCompass(PlayerData playerData, Game game){
		// The product lies in [0, 40), and the int cast truncates, so value ranges from 0 to 39:
		// for example, 0.999 * 40 = 39.96 becomes 39.
		int value = (int) (Math.random() * 40);		
		playerData.currentField = value;
		CompassCommand command = (CompassCommand) game.getCommandsManager().getCommand(CompassCommand.class);
		command.execute(game, value);			
	}		
}
