/*
 * Serves a page of a user's stored offline messages. It reads a group flag and two bounds from the
 * packet and runs an OfflineMessages query for the requesting connection's user. It sends one
 * user-data packet for each distinct sender, then one packet with the group value and a flat list
 * of message fields. Both packets are templates set through setters and cloned per copy, and their
 * input lists are rebuilt on each call.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.OfflineMessage;
import monopoly.data.UserData;
import monopoly.database.OfflineMessages;
import monopoly.periodicServices.EnergyService;

import org.apache.log4j.Logger;

public class RequestOfflineMessagesEventListener extends BaseEventHandler{

	private static Logger log = Logger.getLogger(RequestOfflineMessagesEventListener.class.getName());
	
	private ApplicationData applicationData;
	
	private DBManager dbManager;
	
	/**
	 * Replaced by a new query object on every handle call, so clone does not copy it.
	 */
	private OfflineMessages offlineMessage;
	private BytePacket sendMessagesDataListPacket;
	private BytePacket userDataPacket;
	
	public RequestOfflineMessagesEventListener(){
		
	}
	
	@Override
	public IBytePacketDataEventListener clone(){
		RequestOfflineMessagesEventListener _clone = new RequestOfflineMessagesEventListener();
		_clone.sendMessagesDataListPacket = this.sendMessagesDataListPacket.clone();
		_clone.userDataPacket = this.userDataPacket.clone();
		_clone.applicationData = applicationData;
		_clone.dbManager = dbManager;
		_clone.type = type;
		return _clone;
	}
	
	public void initialize(){
		
	}
	
	/**
	 * Looks in the in-memory users first and falls back to the database when that lookup gives
	 * null.
	 */
	protected UserData getUserFromBase(int uid){
		UserData userData = applicationData.getUserById(uid);
		if(userData==null){
			userData = dbManager.getUserData(uid);
		}
		return userData;
	}
	
	/**
	 * Fills the same 23 values in the same order as the game-list listener does, with bonus flags
	 * sent as 1 or 0.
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
	
	@Override
	public void handle(BytePacket packet, PlayerConnection from){
		int senderId = from.connectionId;
		// Index 0 is the group and indexes 1 and 2 are the from and to bounds, passed to the query
		// unchanged.
		int group = (Integer)packet.output.get(0);
		int fromMessage = (Integer)packet.output.get(1);
		int toMessage = (Integer)packet.output.get(2);
		
		offlineMessage = new OfflineMessages(dbManager);
		
		offlineMessage.from = fromMessage;
		offlineMessage.to = toMessage;
		offlineMessage.uerId = from.connectionId;
		// Only 0 selects the inbox; any other value, such as 1, queries the other side, and that
		// same value is echoed back at the head of the list packet.
		offlineMessage.isInbox = group == 0 ? true : false;
		offlineMessage.query();
		
		// An empty result sends nothing at all, not even an empty list.
		if(offlineMessage.messageses.size() == 0) return;
		
		// The list is placed in the packet before it is filled, so the fields appended below still
		// reach the packet.
		ArrayList<Object> input = new ArrayList<Object>();
		sendMessagesDataListPacket.input = new ArrayList<Object>();
		sendMessagesDataListPacket.input.add(group);
		sendMessagesDataListPacket.input.add(input);
		
		// Keyed by sender, so each sender is looked up and sent once: three messages from user 5
		// and one from user 8 give two user packets. HashMap order means the order of profiles is
		// not fixed.
		HashMap<Integer, UserData> usersMap = new HashMap<Integer, UserData>();
		
		for(OfflineMessage messages : offlineMessage.messageses){
			if(!usersMap.containsKey(messages.senderId)){
				usersMap.put(messages.senderId, getUserFromBase(messages.senderId));
			}
			// Six values per message in this fixed order, so two messages give 12 entries.
			input.add(messages.uid);
			input.add(messages.senderId);
			input.add(messages.receiverId);
			input.add(messages.readed);
			input.add(messages.date);
			input.add(messages.message);
		}
		
		// Profiles go out before the message list, so the client has every sender's data when the
		// messages arrive.
		for(Map.Entry<Integer, UserData> entry : usersMap.entrySet()){
			fillUserDataPacket(entry.getValue());
			from.send(userDataPacket);
		}
		
		if(input.size() < 5) return;
		
		from.send(sendMessagesDataListPacket);
		
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
	public void setSendMessagesDataListPacket(
			BytePacket sendMessagesDataListPacket) {
		this.sendMessagesDataListPacket = sendMessagesDataListPacket;
	}

	public void setUserDataPacket(BytePacket userDataPacket) {
		this.userDataPacket = userDataPacket;
	}
}
