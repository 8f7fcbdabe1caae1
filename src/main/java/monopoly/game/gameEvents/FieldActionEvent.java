/*
 * Applies the effect of the field the current player lands on when a DO_FIELD_ACTION event is
 * handled. handle() reads the current player from gameData, looks up that player's field in
 * gameField and branches on the field's numeric type to an operation object or a net command.
 * Branches that change money add the amount to the player directly and then report the same amount
 * through MoneyChangeCommand, tagged with a source constant. gameData and gameField must be
 * assigned, and setGame and setApplicationData called, before handle runs.
 */
package monopoly.game.gameEvents;

import monopoly.data.ApplicationData;
import monopoly.game.Game;
import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.GameField;
import monopoly.game.data.PlayerData;
import monopoly.game.operations.BonusFieldOperation;
import monopoly.game.operations.CompassFieldOperation;
import monopoly.game.operations.LoveFieldOperation;
import monopoly.game.operations.PayForStayingOperation;
import monopoly.game.operations.RecketFieldOperation;
import monopoly.game.operations.SurprizFieldOperation;
import monopoly.game.operations.TaxFieldOperation;
import monopoly.net.commands.MoneyChangeCommand;
import monopoly.net.commands.RaidCommand;

import org.apache.log4j.Logger;

public class FieldActionEvent extends GameEvent{
	
	private static Logger log = Logger.getLogger(FieldActionEvent.class.getName());
	
	public GameData gameData;
	public GameField gameField;
	
	private ApplicationData applicationData;
	
	
	public PayForStayingOperation payForStayingOperation = new PayForStayingOperation();
	public BonusFieldOperation bonusFieldOperation = new BonusFieldOperation();
	public TaxFieldOperation taxFieldOperation = new TaxFieldOperation();
	public CompassFieldOperation compassFieldOperation = new CompassFieldOperation();
	public RecketFieldOperation recketFieldOperation = new RecketFieldOperation();
	/**
	 * These two operations are built in setGame because their constructors take the Game, so they
	 * are null until setGame has run.
	 */
	public SurprizFieldOperation surprizFieldOperation;
	public LoveFieldOperation loveFieldOperation;
	
	public FieldActionEvent(){
		type = GameEvent.EVENTS.DO_FIELD_ACTION;
	}

	@Override
	public void setGame(Game game) {
		super.setGame(game);
		
		loveFieldOperation = new LoveFieldOperation(game);
		surprizFieldOperation = new SurprizFieldOperation(game);
	}
	
	/**
	 * The same ApplicationData is also given to the bonus operation; handle's type 3 branch uses
	 * it to find the user by connection id.
	 */
	public void setApplicationData(ApplicationData applicationData){
		this.applicationData = applicationData;
		
		bonusFieldOperation.applicationData = applicationData;
	}

	@Override
	public void handle() {
		super.handle();
		
		PlayerData currentPlayer = gameData.currentPlayer;
		Field currentField = gameField.getFieldData(currentPlayer.currentField);
		// A player who is no longer in play gets no field effect at all, although the field is
		// looked up first.
		if (!currentPlayer.isPlay)
			return;
		
		//>> add new type of field if need handle this plece here <<<
		
		// the last argument of moneyChangeCommand.execute identifies the source of the money change
			if (currentField.type==15)
			{
				// Type 15 hands control to the jail and returns, so the rent check at the end is
				// never reached for it.
				game.jail.doJailFieldAction();
				return;
			}
			if (currentField.type==3)
			{			
				// The paid bonus is applied only when the user record has bonusBonusActive set;
				// otherwise landing on type 3 changes nothing, and because the else chain has
				// already matched, no rent is charged either.
				if (applicationData.getUserById(currentPlayer.connection.connectionId).bonusBonusActive){
					int value = bonusFieldOperation.doPaydBonus();
					currentPlayer.money += value;
					
					MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class);
					moneyChangeCommand.execute(game, value, MoneyChangeCommand.PAYD_BONUS);
					
					log.debug("doPaydBonus "+currentPlayer+", "+value);				
				}
			}else if (currentField.type==13)
			{			
				int value = bonusFieldOperation.doMoneyTree();
				currentPlayer.money += value;
				
				MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class);
				moneyChangeCommand.execute(game, value, MoneyChangeCommand.MONEY_TREE);
				
				log.debug("doMoneyTree "+currentPlayer+", "+value);					
			}
			else if (currentField.type==10){
				RaidCommand raidCommand = (RaidCommand) game.getCommandsManager().getCommand(RaidCommand.class);
				raidCommand.execute(game, currentPlayer);
			return;
			}else if (currentField.type==5){
				surprizFieldOperation.doField();
			return;
			}else if (currentField.type==9){
				// getTax is negated so that the same += and MoneyChangeCommand path used by the
				// bonuses records a loss; e.g. a tax of 200 gives value -200.
				int value = -taxFieldOperation.getTax(currentPlayer);
				currentPlayer.money += value;
				
				MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class);
				moneyChangeCommand.execute(game, value, MoneyChangeCommand.TAX);
				
				log.debug("TaxFieldOperation "+currentPlayer+", "+value);
			}else
			if (currentField.type==12){
				recketFieldOperation.doRecket(currentPlayer, game);
			return;
			}else if (currentField.type==8){
				compassFieldOperation.doCompass(currentPlayer, game);
			return;
			}else if (currentField.type==11){
				// Unlike the tax branch, the returned amount is added exactly as the operation
				// gives it, with no sign change here.
				int value = bonusFieldOperation.doNegativeBonus(currentPlayer);
				currentPlayer.money += value;
				
				MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class);
				moneyChangeCommand.execute(game, value, MoneyChangeCommand.NEGATIVE_BONUS);
				
				log.debug("doNegativeBonus "+currentPlayer+", "+value);
			}else if (currentField.type==14){
				loveFieldOperation.doField();
			return;
			}else if (currentField.type==6){
				// Types 5 and 6 both run the same surprise operation.
				surprizFieldOperation.doField();
				return;
			}else if (!currentField.getMortgage() && currentField.getOwner()!=null && currentField.getOwner()!=currentPlayer)
			{
				// The field index, owner and staying price are passed on; the payment itself
				// happens inside PayForStayingOperation.
				payForStayingOperation.pay(game, currentField.index, currentField.getOwner(), currentField.getStayingPrice());
			}
	}
	
	

}
