/*
 * Handles a request to buy a present for another user. It reads the present and recipient ids from
 * the packet and checks the sender's real-money balance against the present's price. It then
 * lowers that balance in memory and in the user table and stores a sender/receiver/present row.
 * Finally it asks the lobby session's SendPresentsCommand to pass the present on.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.data.ApplicationData;
import monopoly.data.PresentData;
import monopoly.data.UserData;
import monopoly.net.commands.SendPresentsCommand;

import org.apache.log4j.Logger;

public class PresentBuyEventListener extends BaseEventHandler{

	private static Logger log = Logger.getLogger(PresentBuyEventListener.class.getName());
	
	private DBManager dbManager;
	/**
	 * Not copied by clone, so each copy builds its queries in its own builder, which handle clears
	 * before every use.
	 */
	private DBQueryData dbQueryData = new DBQueryData();
	
	private ApplicationData applicationData;
	private SessionManager sessionManager;
	
	public PresentBuyEventListener(){
	}
	
	@Override
	public IBytePacketDataEventListener clone(){
		PresentBuyEventListener _clone = new PresentBuyEventListener();
		_clone.dbManager = dbManager;
		_clone.applicationData = applicationData;
		_clone.sessionManager = sessionManager;
		_clone.type = type;
		return _clone;
	}
	@Override
	public void handle(BytePacket packet, PlayerConnection from){
		// Index 1 of the packet output holds the present id and index 0 holds the receiving user's
		// id.
		Integer presentId = (Integer)packet.output.get(1);
		Integer buyToUserId = (Integer)packet.output.get(0);
		
		PresentData presentData = this.applicationData.presentsTable.get(presentId);
		UserData buyer = this.applicationData.getUserById(from.connectionId);
		
		// An unknown present id ends the request with nothing charged, written or sent.
		if(presentData == null) return;
		// An equal balance is enough: a balance of 100 against a price of 100 passes and leaves 0.
		if(buyer.money_real < presentData.price){
			log.debug("try to buy present but not enough money "+buyer);
			return;
		}
		
		buyer.money_real -= presentData.price;
		
		// Writes the new absolute balance computed above, not a difference, into the buyer's row
		// matched by uid.
		this.dbQueryData.clear()
						.addArgument("UPDATE")
						.addArgument("user")
						.addArgument("SET")
						.addData("money_real", buyer.money_real)
						.addArgument("WHERE")
						.addData("uid", buyer.uid);
		
		this.dbManager.insert(this.dbQueryData.getData());
		
		// The sender stored here is the buying connection's id.
		String query = "INSERT INTO `users_presents` (`senderId`, `receiverId`, `presentId`) VALUES ('"+from.connectionId+"', '"+buyToUserId+"', '"+presentId+"');";
		
		this.dbManager.insert(query);
		
		// -2 is the lobby session
		SendPresentsCommand sendPresentsCommand = (SendPresentsCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(SendPresentsCommand.class);
		
		// Sends sender, receiver and present ids to the lobby's command only after both database
		// writes have been issued.
		sendPresentsCommand.sendPresentData(from.connectionId, buyToUserId, presentId);
		
	}
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
