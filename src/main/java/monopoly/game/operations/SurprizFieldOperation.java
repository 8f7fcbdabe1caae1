/*
 * Runs one draw from a shuffled deck of twenty-two surprise-field cards for the current player of
 * the Game passed to the constructor. doField takes the top card and announces its id through
 * CardInfoCommand. It then adds a money amount to the current player or moves them to a fixed
 * field, each change followed by its own command. The deck is rebuilt and reshuffled once the last
 * card is drawn, so it is never empty when doField starts.
 */
package monopoly.game.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import monopoly.game.Game;
import monopoly.game.operations.gameCards.CardBase;
import monopoly.game.operations.gameCards.GoToCard;
import monopoly.game.operations.gameCards.MegapolisTaxCard;
import monopoly.game.operations.gameCards.MoneyCard;
import monopoly.net.commands.CardInfoCommand;
import monopoly.net.commands.CompassCommand;
import monopoly.net.commands.MoneyChangeCommand;

import org.apache.log4j.Logger;

public class SurprizFieldOperation {

	private static Logger log = Logger.getLogger(SurprizFieldOperation.class.getName());	      

	private ArrayList<CardBase> cardsList = new ArrayList<CardBase>();
	private Game game;
	
	public SurprizFieldOperation(Game game){
		this.game = game;
		initialize();
	}

	public void doField() {
		
		
		CardBase card = cardsList.remove(0);
		if(cardsList.size() == 0){
			initialize();
		}
		
		CardInfoCommand cardInfoCommand = (CardInfoCommand) game.getCommandsManager().getCommand(CardInfoCommand.class);
		cardInfoCommand.execute(game, card.id);

		// A card that is neither a MoneyCard nor a GoToCard is only announced and changes nothing
		// here.
		if(card instanceof MoneyCard){
			changeMoney(((MoneyCard)card).getMoneyValue());
		}else if(card instanceof GoToCard){
			goToField(((GoToCard)card).getGoToIndex());		
		}

	}
	
	private void goToField(int goToIndex) {
		// The index is stored as given, with no range check against the board.
		game.gameData.currentPlayer.currentField  = goToIndex;
		CompassCommand command = (CompassCommand) game.getCommandsManager().getCommand(CompassCommand.class);
		command.execute(game, goToIndex);		
	}

	private void changeMoney(int moneyValue) {

		// Negative values lower the balance with no floor, so it can drop below zero.
		game.gameData.currentPlayer.money += moneyValue;
		MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class);
		moneyChangeCommand.execute(game , moneyValue , MoneyChangeCommand.SURPRIZ_FIELD);
		
	}
	
	private void initialize() {	
		// Both tax cards share id 0, so clients are shown the same card for either one. They are
		// built with the game data, which the other cards do not take.
		cardsList.add(new MegapolisTaxCard(game.gameData , 0));
		cardsList.add(new MegapolisTaxCard(game.gameData , 0));
		cardsList.add(new GoToCard(37 , 1));
		cardsList.add(new GoToCard(22 , 2));
		cardsList.add(new MoneyCard(-20  *1000 , 3));
		cardsList.add(new MoneyCard(-150  *1000 , 4));
		cardsList.add(new MoneyCard(250  *1000 , 5));
		cardsList.add(new MoneyCard(75  *1000 , 6));
		cardsList.add(new MoneyCard(120  *1000 , 7));
		cardsList.add(new MoneyCard(99  *1000 , 8));
		cardsList.add(new MoneyCard( 70  *1000 , 9));
		cardsList.add(new MoneyCard(-75  *1000, 10));
		cardsList.add(new MoneyCard(25  *1000, 11));
		cardsList.add(new MoneyCard(110  *1000, 12));
		cardsList.add(new MoneyCard(-55  *1000, 13));
		cardsList.add(new MoneyCard(-100  *1000, 14));
		cardsList.add(new MoneyCard(90  *1000 , 15));
		cardsList.add(new MoneyCard(-25  *1000 , 16));
		cardsList.add(new MoneyCard(-40  *1000 , 17));
		cardsList.add(new MoneyCard(-180  *1000 , 18));
		cardsList.add(new MoneyCard( 50  *1000 , 19));
		cardsList.add(new MoneyCard(-250  *1000 , 20));
		long seed=System.nanoTime();
		Collections.shuffle(cardsList, new Random(seed));
	}

}
