/*
 * Restores a running game to a reconnecting player. execute looks up the game by id and stops for
 * a missing or closed game. For each player it sends that user's profile packet and collects five
 * integers. Owned fields are packed as four integers each. The caller then gets one restore packet
 * with the game id, turn end time, turn, current player and both lists. Finally the user leaves
 * matchmaking, and the connection moves from session -2 to the game's session.
 */
package monopoly.net.commands;

import core.net.PlayerConnection;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.periodicServices.EnergyService;

import org.apache.log4j.Logger;

public class SendGameInfoCommand extends BaseCommand{
	
	private static Logger log = Logger.getLogger(SendGameInfoCommand.class.getName());

	private GameFactory gameFactory;
	private ApplicationData applicationData;
	private SessionManager sessionManager;
	
	private BytePacket userDataPacket;
	private BytePacket gameRestorePacket;
	
	private GameMatchController gameMatchController;
	
    public BaseCommand clone(){
		SendGameInfoCommand clone = new SendGameInfoCommand();
    	
    	clone.gameFactory = gameFactory;
    	clone.applicationData = applicationData;
    	clone.sessionManager = sessionManager;
    	clone.gameMatchController = gameMatchController;
    	
    	clone.userDataPacket = userDataPacket.clone();
    	clone.gameRestorePacket = gameRestorePacket.clone();
    	
    	return clone;
    }
    
	public void execute(Integer requestedGameId,PlayerConnection from){
		
		Game requestedGame = gameFactory.getGameById(requestedGameId );
		
		if(requestedGame == null)
			return;
		
		if(requestedGame.isClose)
			return;
		
		ArrayList<Integer> playersData = new ArrayList<Integer>();
		
		if(requestedGame.contains(from.connectionId)){
			requestedGame.remove(from.connectionId);
		}
		
		for(PlayerData playerData : requestedGame.gameData.playersList){
			// fillUserDataPacket overwrites the input of the one shared userDataPacket. That is
			// why the send at the end of each loop pass must stay before the next player's data is
			// filled.
			fillUserDataPacket(applicationData.getUserById(playerData.connection.connectionId));
			
			if(playerData.connection.connectionId == from.connectionId){
				// The player entry for the caller is rebound to the new connection, so later sends
				// through playerData.connection reach it.
				playerData.connection = from;
			}
			
			// Five entries per player, in fixed order: id, money, current field, sitting place,
			// and 1 if playing else 0. Two players give a list of ten integers.
			playersData.add(playerData.connection.connectionId);
			playersData.add(playerData.money);
			playersData.add(playerData.currentField);
			playersData.add(playerData.sittingPlace);
			playersData.add(playerData.isPlay?1:0);
			
			from.send(userDataPacket);
		}	
		
		ArrayList<Integer> fieldsData = new ArrayList<Integer>();
		
		for(Field field : requestedGame.gameField.fieldsList){
			 
			// Unowned fields are left out. Each owned field adds four integers: index, owner id,
			// level, and 1 if mortgaged else 0.
			if(field.getOwner() == null)
				 continue;
			 
			fieldsData.add(field.index);
			fieldsData.add(field.getOwner().connection.connectionId);
			fieldsData.add(field.level);
			fieldsData.add(field.getMortgage()?1:0);
		}
		
		gameRestorePacket.input = new ArrayList<Object>();
		
		gameRestorePacket.input.add(requestedGameId);
		// The end time is sent as a Double with 100 added. This is the same boxing used for the
		// energy time in the profile packet.
		gameRestorePacket.input.add(Double.valueOf(requestedGame.turnTimer.getEndTime()+100L));
		gameRestorePacket.input.add(requestedGame.gameData.turn);
		gameRestorePacket.input.add(requestedGame.gameData.currentPlayer.connection.connectionId);
		gameRestorePacket.input.add(playersData);
		gameRestorePacket.input.add(fieldsData);
		
		from.send(gameRestorePacket);
		
    	// The user is removed from matchmaking before the session transfer, whether or not that
    	// transfer succeeds.
    	gameMatchController.onPlayerPart(applicationData.getUserById(from.connectionId));
		
		// The transfer runs only if the connection is in session -2. Otherwise a stack trace is
		// printed and the connection stays put, even though the restore packet has already gone
		// out.
		if(sessionManager.getSession(-2).contains(from.connectionId)){
			sessionManager.transfer(from, -2, requestedGameId);
		}else{
			new Exception("cant find subject in lobby on restore game event"+from).printStackTrace();
		}	
	}
	
	/**
	 * Rebuilds the profile packet with 23 values in fixed order. The three bonus flags become 1 or
	 * 0. Last comes the sum of lastEnergyRegenTime and EnergyService.energyRegenerationRate as a
	 * Double, then the photo url and rights level.
	 */
	private void fillUserDataPacket(UserData userData){
		
		userDataPacket.input = new ArrayList<Object>();
		
		userDataPacket.input.add(userData.uid);
		userDataPacket.input.add(userData.name);
		userDataPacket.input.add(userData.money_real);
		userDataPacket.input.add(userData.getMoney_game());
		userDataPacket.input.add(userData.level);
		userDataPacket.input.add(userData.currentExp);
		userDataPacket.input.add(userData.expToLevel);
		userDataPacket.input.add(userData.energy);
		userDataPacket.input.add(userData.energyMax);
		userDataPacket.input.add(userData.gamesPlayed);
		userDataPacket.input.add(userData.winCount);
		userDataPacket.input.add(userData.loseCount);
		userDataPacket.input.add(userData.drawCount);
		userDataPacket.input.add(userData.money_earn);
		userDataPacket.input.add(userData.rankWinRate);
		userDataPacket.input.add(userData.rankMoneyGame);
		userDataPacket.input.add(userData.rankWeeklyWinRate);
		userDataPacket.input.add(userData.vipBonusActive?1:0);
		userDataPacket.input.add(userData.mafiaBonusActive?1:0);
		userDataPacket.input.add(userData.bonusBonusActive?1:0);
		userDataPacket.input.add(Double.valueOf(userData.lastEnergyRegenTime + EnergyService.energyRegenerationRate));	
		userDataPacket.input.add(userData.photo_url);
		userDataPacket.input.add(userData.rightsLevel);	
	}

	public void setGameMatchController(GameMatchController gameMatchController) {
		this.gameMatchController = gameMatchController;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setUserDataPacket(BytePacket userDataPacket) {
		this.userDataPacket = userDataPacket;
	}

	public void setGameRestorePacket(BytePacket gameRestorePacket) {
		this.gameRestorePacket = gameRestorePacket;
	}

	public void setGameFactory(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
}
