/*
 * Runs one dice roll for the current player using the shared roll and player records in the game
 * data. Three doubles in a row send the player to jail. A jailed player gets a field action
 * instead of moving, unless it is their fourth jail turn, which frees them first. Otherwise the
 * piece advances and the turn command runs.
 */
package monopoly.game.gameEvents;

import monopoly.game.Jail;
import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;
import monopoly.net.commands.TurnCommand;

public class RollEvent extends GameEvent{

	private PlayerData playerData;
	private RollData rollData;
	
	/**
	 * Set through setJail; it must be set before handle runs, because handle calls it for the
	 * third double and for the fourth jail turn.
	 */
	private Jail jail;
	
	public RollEvent() {
		type = GameEvent.EVENTS.ROLL;
	}
	
	@Override
	public void destroy() {
		playerData = null;
		rollData = null;
		jail = null;
		super.destroy();
	}
	
	@Override
	public void handle() {
		super.handle();
		if (game.isEnd)
			return;

		GameData gameData = getGame().gameData;

		rollData = gameData.rollData;
		playerData = gameData.currentPlayer;

		roll();

		if (rollData.isDouble)
			playerData.turnsInRow++;

		if (playerData.turnsInRow==3){
			jail.jailPlayer();
			return;
		}

		if (playerData.isJail){
			if (playerData.turnsInJail==4)
				jail.unjail(playerData);
			else{
				getGame().turnTimer.reset(15000);
				dispatch(EVENTS.DO_FIELD_ACTION);
			return;
			}
		}
		turn();
	}

	private void roll() {
		rollData.roll();
	}
	
	private void turn(){
		getGame().gameData.turn++;
		playerData.currentField += rollData.diceTotal;
		playerData.lastTurnDouble = rollData.isDouble;
		// The board has 40 fields, so a player on 38 who rolls 5 reaches 43, wraps to 3, and
		// CIRCLE_END is dispatched.
		if (playerData.currentField >= 40) {
			playerData.currentField -= 40;
			dispatch(GameEvent.EVENTS.CIRCLE_END);
		}

		getGame().turnTimer.reset(15000);
		
		TurnCommand turnCommand = (TurnCommand)game.getCommandsManager().getCommand(TurnCommand.class);
		turnCommand.execute(getGame());
	}

	public void setJail(Jail jail) {
		this.jail = jail;		
	}


}
