/*
 * Moves a stay fee from the current player to the field's owner, then reports the field, both
 * players' connection ids and the amount through PayForStayCommand.
 */
package monopoly.game.operations;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.PayForStayCommand;

import org.apache.log4j.Logger;

public class PayForStayingOperation {	
	private static Logger log = Logger.getLogger(PayForStayingOperation.class.getName());	      

	public void pay(Game game , int fieldId , PlayerData owner , int payValuye){

		PlayerData currentPlayer = game.gameData.currentPlayer;

		// No balance check is made: a payer holding 20000 who is charged 50000 ends at -30000.
		currentPlayer.money -= payValuye;
		owner.money += payValuye;

		PayForStayCommand payForStayCommand = (PayForStayCommand) game.getCommandsManager().getCommand(PayForStayCommand.class);
		payForStayCommand.execute(game , fieldId , currentPlayer.connection.connectionId , owner.connection.connectionId , payValuye);		
	}
}
