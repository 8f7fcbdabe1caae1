/*
 * Answers a request for the list of open games. It walks the factory's active games and skips
 * closed or ended ones. For each player in a remaining game it sends a user-data packet, then
 * sends one games-list packet holding two flat integer lists. Both packets are templates set
 * through setters, and their input lists are replaced on every call before sending.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import java.util.ArrayList;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.PlayerData;
import monopoly.periodicServices.EnergyService;

import org.apache.log4j.Logger;

public class RequestGamesListEventListener extends BaseEventHandler{

	private static Logger log = Logger.getLogger(Game.class.getName());
	
	private BytePacket gamesListPacket;
	private BytePacket userDataPacket;
	private GameFactory gameFactory;
	private ApplicationData applicationData;
	
	private DBManager dbManager;
	
	public RequestGamesListEventListener(){
		
	}
	
	@Override
	public IBytePacketDataEventListener clone(){
		RequestGamesListEventListener _clone = new RequestGamesListEventListener();
		_clone.gameFactory = this.gameFactory;
		_clone.applicationData = this.applicationData;
		// The packets are cloned so each copy fills its own input lists, while the factory,
		// application data and database manager stay shared.
		_clone.gamesListPacket = this.gamesListPacket.clone();
		_clone.userDataPacket = this.userDataPacket.clone();
		_clone.dbManager = this.dbManager;
		_clone.type = type;
		return _clone;
	}
	
	/**
	 * Looks in the in-memory users first and only queries the database when that lookup gives
	 * null.
	 */
	protected UserData getUserFromBase(int uid){
		UserData userData = applicationData.getUserById(uid);
		if(userData==null){
			userData = dbManager.getUserData(uid);
		}
		return userData;
	}
	
	@Override
	public void handle(BytePacket packet, PlayerConnection from){
		// The base handler runs before any packet is built.
		super.handle(packet, from);
		
		this.gamesListPacket.input = new ArrayList<Object>();
		
		// Holds two values per open game, id then size: games 7 of size 4 and 9 of size 2 give [7,
		// 4, 9, 2].
		ArrayList<Integer> dataList = new ArrayList<Integer>();
		// Connection ids of every player of every listed game, game after game, in one list with
		// no marker between games.
		ArrayList<Integer> usersList  = new ArrayList<Integer>();
		
		for(Map.Entry<Integer, Game> entry : gameFactory.activeGames.entrySet()){
			Game activeGame = entry.getValue();
			// Closed or ended games add nothing, neither to the lists nor as user-data packets.
			if(activeGame.isClose || activeGame.isEnd){
				continue;
			} else {
				dataList.add(activeGame.gameId);
				dataList.add(activeGame.size);
				for(PlayerData playerData : activeGame.gameData.playersList){
					
					usersList.add(playerData.connection.connectionId);
					
					// Each player's profile is sent before the games list, so all profiles reach
					// the client ahead of the list that refers to them.
					fillUserDataPacket(getUserFromBase(playerData.connection.connectionId));
					
					from.send(userDataPacket);
				}
			}
		}
		
		log.debug("RETURN GAMES "+dataList.size() +", "+usersList.size());
		// With no open game nothing is sent, since usersList can only be filled for listed games.
		if(dataList.size()==0) return;
		
		gamesListPacket.input.add(dataList);
		gamesListPacket.input.add(usersList);
		
		from.send(gamesListPacket);
	}
	
	/**
	 * The order of the 23 values added here is the order they are sent in: three bonus flags go as
	 * 1 or 0, and the regeneration time goes as the sum of the last regeneration time and the
	 * service's rate.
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
		userDataPacket.input.add((userData.vipBonusActive ? 1 : 0));
		userDataPacket.input.add((userData.mafiaBonusActive ? 1 : 0));
		userDataPacket.input.add((userData.bonusBonusActive ? 1 : 0));
		userDataPacket.input.add((userData.lastEnergyRegenTime + EnergyService.energyRegenerationRate));
		userDataPacket.input.add(userData.photo_url);
		userDataPacket.input.add(userData.rightsLevel);
	}

	public void setGamesListPacket(BytePacket gamesListPacket) {
		this.gamesListPacket = gamesListPacket;
	}
	
	public void setUserDataPacket(BytePacket userDataPacket) {
		this.userDataPacket = userDataPacket;
	}

	public void setGameFactory(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}
	
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
}
