/*
 * Runs the lobby session. When a connection joins, it exchanges user-data packets between the
 * newcomer and every present client. It then either resends an unfinished game's info or runs the
 * energy, daily-bonus, bonus-expiry, match, offline-message, chat-backlog and shop-present steps.
 * On each tick, afterRun repeats the energy and bonus-expiry checks for all clients and lets the
 * AI manager act. A leaving connection triggers a chat notice and a match-controller update, and
 * removal keeps the AI manager's client count and table list in step. Collaborators and one shared
 * user-data packet are injected through setters and must be set before any connection is handled.
 */
package monopoly.lobby;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.ai.AIAgent;
import monopoly.game.ai.AIManager;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.net.commands.SendChatMessageCommand;
import monopoly.net.commands.SendGameInfoCommand;
import monopoly.net.commands.SendShopPresentsCommand;
import monopoly.periodicServices.DailyBonus;
import monopoly.periodicServices.EnergyService;
import monopoly.periodicServices.PaydBonusesService;

import org.apache.log4j.Logger;

public class Lobby extends Session {

	private static Logger log = Logger.getLogger(Lobby.class.getName());	      
	
	/**
	 * A single packet reused for every user-data send, so each fill must be sent before the next
	 * fill overwrites its input.
	 */
	private BytePacket userDataPacket;
	private SessionManager sessionManager;
	private GameMatchController gameMatchController;
	private ApplicationData applicationData;
	private EnergyService energyService;
	private PaydBonusesService paydBonusesService;
	private DailyBonus dailyBonus;
	private OfflineMessagesController offlineMessagesController;
	private GameFactory gameFactory;
	private AIManager aiManager;  
	
	public Lobby() {
		super("monopoly/lobby", -2);
	}

	/**
	 * Registers this lobby with the session manager before the AI manager initializes.
	 */
	private void initialize() { 
		sessionManager.addSession(this);
		aiManager.initialize();
	}
	
	@Override
	public void onClose(PlayerConnection conn){ 
		super.onClose(conn);
		
		SendChatMessageCommand chatMessageCommand = (SendChatMessageCommand) getCommandsManager().getCommand(SendChatMessageCommand.class);
		// The user is looked up by connection id, so the connection must still map to known user
		// data here; the -1, -2 pair matches every system chat message built in this class.
		ChatMessage chatMessage = new ChatMessage(-1, -2 , applicationData.getUserById(conn.connectionId).name +  " oyundan çekti gitti...");
		chatMessageCommand.broadcast(chatMessage , this , conn);
		
		gameMatchController.onPlayerPart(applicationData.getUserById(conn.connectionId));
	}
	
	@Override
	public void remove(PlayerConnection conn){ 
		super.remove(conn); 
		// The count is read after super.remove so it reflects the connection just removed.
		aiManager.clientsCount = clients.size();
		// Exact class comparison: only AIAgent itself matches, not subclasses, and only agents are
		// taken off the AI table.
		if(conn.getClass() == AIAgent.class){
			aiManager.removeFromOnTable((AIAgent)conn);
		}
	}
	 
	/**
	 * List order is the wire layout the client reads, so fields must not be reordered. Booleans go
	 * out as 1 or 0, and energy is sent as the time of the next regeneration: the last
	 * regeneration time plus the regeneration rate.
	 */
	private void fillUserDataPacket(UserData userData) {
		ArrayList<Object> input = new ArrayList<Object>();
		input.add(userData.uid);
		input.add(userData.name);
		input.add(userData.money_real);
		input.add(userData.getMoney_game());
		input.add(userData.level);
		input.add(userData.currentExp);
		input.add(userData.expToLevel);
		input.add(userData.energy);
		input.add(userData.energyMax);
		input.add(userData.gamesPlayed);
		input.add(userData.winCount);
		input.add(userData.loseCount);
		input.add(userData.drawCount);
		input.add(userData.money_earn);
		input.add(userData.rankWinRate);
		input.add(userData.rankMoneyGame);
		input.add(userData.rankWeeklyWinRate);
		input.add(userData.vipBonusActive ? 1 : 0); 
		input.add(userData.mafiaBonusActive ? 1 : 0);
		input.add(userData.bonusBonusActive ? 1 : 0); 
		input.add(userData.lastEnergyRegenTime + EnergyService.energyRegenerationRate);
		input.add(userData.photo_url);
		input.add(userData.rightsLevel); 
		
		userDataPacket.input = input;
		
	}
	
	@Override
	public void afterRun() {
		super.afterRun();
		
		// Runs once per tick for every connected client, humans and AI agents alike, passing false
		// to the bonus check where add passes true.
		for(  Map.Entry <Integer, PlayerConnection> entry  : clients.entrySet()){	
			PlayerConnection currentConnection = entry.getValue();
			UserData currentUserData = applicationData.getUserById(currentConnection.connectionId);
			energyService.checkEnergyRegeneration(currentUserData , currentConnection);		
			paydBonusesService.checkBonusesExpired(currentUserData, false);
		}
		
		// The AI manager acts once per tick, after all per-client checks.
		aiManager.check();		
	}

	
	
    
    @Override
    public void add(PlayerConnection conn) {  
    	                      		   			    		
    	boolean isReconnectToLoby = false;    	
    	//IF PLAYER ALREADY IN LOBBY WE'LL REMOVE HIM FROM LOBBY AND DISCONNECT FROM MC    	
    	if(contains(conn)) {  
    		get(conn.connectionId).internalClose();  
    		isReconnectToLoby = true;
    	};
    	
    	// An agent joining the lobby is handed back to the AI manager as free before being added.
    	if(conn.getClass() == AIAgent.class){
    		aiManager.freeAgent((AIAgent) conn);
    	}
    	
		super.add(conn);
		// Updated after super.add so the new connection is counted.
		aiManager.clientsCount = clients.size();

		UserData userData = applicationData.getUserById(conn.connectionId);
		// Refreshed before sendUserDatas so the packet carries the experience needed for the
		// current level.
		userData.expToLevel = applicationData.standartExpTable.getLevel(userData.level);
		
		
		// IF PLAYER ALREADY ENTERED IN LOBBY AND COME BACK MEAN
		//	HE HAS REFRESHED BROWSER OR HAS LEFT  GAME WITHOUT REALLY LEFTING.
		//		 IN SUCH CASE WE HAVE TO SEND GAME INFO TO HIM 
		Game playedGame = gameFactory.getGameByPlayer(conn);
		
		sendUserDatas(conn , userData);		
		boolean isReconnect = (playedGame != null && !playedGame.isEnd);
		// A player with an unfinished game only gets that game's info. The early return skips
		// energy, bonuses, matches, offline messages, chat backlog and shop presents.
		if(isReconnect){			
			SendGameInfoCommand sendGameInfoCommand = (SendGameInfoCommand) getCommandsManager().getCommand(SendGameInfoCommand.class);
			sendGameInfoCommand.execute(playedGame.gameId, conn);
			return;
		}		
		
		energyService.checkEnergyRegeneration(userData , conn);
		dailyBonus.checkDailyBonus(conn , userData);
		paydBonusesService.checkBonusesExpired(userData , true);
		gameMatchController.notifyAboutMatches(conn);
		offlineMessagesController.checkMessages(conn);

		sendChatBackLog(conn, userData);
    	
		SendShopPresentsCommand sendShopPresentsCommand = (SendShopPresentsCommand) getCommandsManager().getCommand(SendShopPresentsCommand.class);
		sendShopPresentsCommand.execute(conn);
		
	}
    
    private void sendUserDatas(PlayerConnection conn , UserData userData) {  		    	  
		fillUserDataPacket(userData);
		//FIRST SEND NEW PLAYER INFO TO ALL
		broadcastForAll(userDataPacket);
		
		//SEND ALL ONLINE PLAYERS TO NEW PLAYER
		for(  Map.Entry <Integer, PlayerConnection> entry  : clients.entrySet()){	
			PlayerConnection currentConnection = entry.getValue();
			// Skips the newcomer's own entry; every other client's data is filled into the shared
			// packet and sent to the newcomer one at a time.
			if(currentConnection == conn) continue;
			UserData currentUserData = applicationData.getUserById(currentConnection.connectionId);		    			
			fillUserDataPacket(currentUserData);		    			
			send(userDataPacket, conn);
		}
	}

    private void sendChatBackLog(PlayerConnection conn, UserData userData) {
		SendChatMessageCommand chatMessageCommand = (SendChatMessageCommand) getCommandsManager().getCommand(SendChatMessageCommand.class);
		int botsSize = aiManager.aiAgentsList.size();
		
		// Shown count is humans plus one per six bots. For example, 20 clients with 12 bots give 8
		// + 12/6 = 10; integer division already truncates before Math.floor, and += narrows the
		// double back to int.
		int clientsSize = clients.size() - botsSize;
		clientsSize += Math.floor(botsSize / 6);
		
		ChatMessage chatMessage = new ChatMessage(-1, -2 , "Hoş Geldiniz - Lobide bekleyen "+ clientsSize +" kişi var");
		chatMessageCommand.send(chatMessage , conn);
		
		
		ArrayList<Integer> usersThatRecentlySended = new ArrayList<Integer>(); 
		int logSize = applicationData.lobbyMessagesLog.size();
		int backlogSize = 5;
		// Caps the backlog at five messages, or fewer if the log is shorter; an empty log sends
		// nothing.
		if(logSize < backlogSize){
			backlogSize  = logSize;
		}
		
		for (int i = 0; i < backlogSize; i++) {
			// Reads the newest messages oldest-first: with 8 logged, indices 3 to 7 are sent.
			ChatMessage message = applicationData.lobbyMessagesLog.get(logSize - backlogSize + i);
			// Each other sender's user data is sent once, before their first backlog message, so
			// the client knows the sender when the message arrives.
			if(!usersThatRecentlySended.contains(message.userId) && message.userId != conn.connectionId){				
				UserData currentUserData = applicationData.getUserById(message.userId);
				fillUserDataPacket(currentUserData);		    			
				send(userDataPacket, conn);				
				usersThatRecentlySended.add(message.userId);
			}
			chatMessageCommand.send(message ,  conn);			
		}
		// The arrival notice is broadcast only after the newcomer has the welcome line and
		// backlog.
		chatMessage = new ChatMessage(-1, -2 ,  userData.name + " geldi");
		chatMessageCommand.broadcast(chatMessage , this, conn);
		
	}
    
	
	/**
	 * SETTERS AND GETTERS
	 */
	
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	/**
	 * The packet given here is the shared one that fillUserDataPacket fills before every user-data
	 * send.
	 */
	public void setUserDataPacket(BytePacket userDataPacket) {
		this.userDataPacket = userDataPacket;
	}

	public void setGameMatchController(GameMatchController gameMatchController) {
		this.gameMatchController = gameMatchController;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setEnergyService(EnergyService energyService) {
		this.energyService = energyService;
	}

	public void setPaydBonusesService(PaydBonusesService paydBonusesService) {
		this.paydBonusesService = paydBonusesService;
	}

	public void setDailyBonus(DailyBonus dailyBonus) {
		this.dailyBonus = dailyBonus;
	}

	public void setOfflineMessagesController(
			OfflineMessagesController offlineMessagesController) {
		this.offlineMessagesController = offlineMessagesController;
	}

	public void setGameFactory(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}

	/**
	 * Also read by remove, add and sendChatBackLog for the client count, freeing agents and the
	 * bot count.
	 */
	public void setAiManager(AIManager aiManager) {
		this.aiManager = aiManager;
	}
	
	
	
	
}
