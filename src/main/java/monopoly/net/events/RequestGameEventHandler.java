/*
 * Checks a player's request to take a place in a match and, only when every check passes, hands
 * the player to the match controller. The first two packet values are the match id and the place
 * id, and the player is looked up in application data by connection id. The checks run in order:
 * membership in the lobby session, at least one energy point, then enough money in the stake's
 * currency. Any failed check logs a debug line and returns with no reply to the client.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.data.ApplicationData;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.lobby.matchMaker.Match;

import org.apache.log4j.Logger;

public class RequestGameEventHandler extends BaseEventHandler {

	private static Logger log = Logger.getLogger(GameMatchController.class.getName());
	
	private GameMatchController gameMatchController;
	private SessionManager sessionManager;
	private ApplicationData applicationData;
	
	public RequestGameEventHandler(){}
	
		@Override
		public IBytePacketDataEventListener clone(){
			// The clone shares the match controller, session manager and application data with
			// this instance.
			RequestGameEventHandler _clone = new RequestGameEventHandler();
			_clone.gameMatchController = this.gameMatchController;
			_clone.sessionManager = this.sessionManager;
			_clone.applicationData = this.applicationData;
			_clone.type = this.type;
			return _clone;
		}
		
		@Override
		public void handle(BytePacket packet, PlayerConnection from){
			
			int matchId = (Integer)packet.output.get(0); //Техн долг, заменить на статик п-ый
			int placeId = (Integer)packet.output.get(1);
			
			Session _lobbySession = sessionManager.getSession(-2);
			// The match is looked up before the checks, so the lookup runs even when a check later
			// rejects the request.
			Match match = gameMatchController.getMatch(matchId);
			
			if(!_lobbySession.contains(from.connectionId)){
				log.debug("try to join game while not in lobby "+from);
				return;
			}
			if(applicationData.getUserById(from.connectionId).energy<1){
				log.debug("try to join game with 0 energy "+from);
				return;
			}
			
			int stakeValue = match.stake;
			int playerMoney;
			
			// stake type 0 is paid in game money, otherwise in real money
			if(match.stakeType == 0){
				playerMoney = applicationData.getUserById(from.connectionId).getMoney_game();
			} else {
				playerMoney = applicationData.getUserById(from.connectionId).money_real;
			}
			// Equal amounts pass: a stake of 100 against exactly 100 money lets the player join.
			if(playerMoney<stakeValue){
				log.debug("try to join game but not enough money "+from);
				return;
			}
			
			// The user is fetched again here rather than kept from the checks above.
			gameMatchController.onPlayerJoinMatch(applicationData.getUserById(from.connectionId), matchId, placeId);
		}

		
		public void setGameMatchController(GameMatchController gameMatchController) {
			this.gameMatchController = gameMatchController;
		}
		
		public void setSessionManager(SessionManager sessionManager) {
			this.sessionManager = sessionManager;
		}
		
		public void setApplicationData(ApplicationData applicationData) {
			this.applicationData = applicationData;
		}
}
