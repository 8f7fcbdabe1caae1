/*
 * Mutes a user's chat for a given time. handle reads the target user id and a duration, converts
 * the duration to milliseconds and stores the expiry on the cached user. It then announces the ban
 * to session -2 and writes the expiry to the user table. ChatMessageEventHandler compares this
 * chat_ban_time with the clock and drops the user's messages until it passes.
 */
package monopoly.net.events;

import core.ChatMessage;
import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.net.commands.SendChatMessageCommand;

import org.apache.log4j.Logger;

public class BanChatEventListener extends BaseEventHandler{
	
private static Logger log = Logger.getLogger(BanChatEventListener.class.getName());
	
	private ApplicationData applicationData;
	private SessionManager sessionManager;
	private DBManager dbManager;
	
	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#clone()
	 */
	public IBytePacketDataEventListener clone() {
		// The clone is a new handler object, but it shares the same applicationData,
		// sessionManager and dbManager.
		BanChatEventListener bec = new BanChatEventListener();
		bec.applicationData = applicationData;
		bec.sessionManager = sessionManager;
		bec.dbManager = dbManager;
		bec.type = this.type;
		return bec;
	}

	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#handle(core.net.packet.BytePacket, core.net.PlayerConnection)
	 */
	public void handle(BytePacket packet, PlayerConnection from) {
		int userId = (Integer) packet.output.get(0);
		// The duration is scaled by 1000. For example, 90.5 becomes 90500.0, and longValue then
		// drops any fraction below a millisecond.
		Double timeAsDouble = ((((Double) packet.output.get(1))*1000));
		
		long timeValue = timeAsDouble.longValue();
		UserData user = applicationData.getUserById(userId);
		
		// Negative durations are treated as their absolute value, so -60 gives the same ban as 60.
		if(timeValue < 0){timeValue = timeValue * -1;}
		if(timeValue > Long.MAX_VALUE / 2) timeValue = Long.MAX_VALUE / 2; // room to add the current time
		
		log.debug("ban chat " + user + " " + timeValue);
		
		// An unknown id stops here, after logging, so nothing is stored, broadcast or written.
		if(user == null) return;
		
		// The ban runs from now and replaces any earlier expiry; it does not extend it.
		user.chat_ban_time = System.currentTimeMillis() + timeValue;
		String sql = "UPDATE user SET chat_ban_time="+user.chat_ban_time+" WHERE uid="+userId;
		// The announcement is sent through the SendChatMessageCommand registered in session -2's
		// command manager, to all members of that session.
		SendChatMessageCommand chatMessageCommand = (SendChatMessageCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(SendChatMessageCommand.class);
		ChatMessage chatMessage = new ChatMessage(-1, -2, user.name + " Konuşman yasaklandı (geçmiş olsun)...");
		chatMessageCommand.broadcastForAll(chatMessage, sessionManager.getSession(-2));
		dbManager.insert(sql);
	}
	
	/**
	 * @param dbManager the dbManager to set
	 */
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	/**
	 * @param sessionManager the sessionManager to set
	 */
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	/**
	 * @param applicationData the applicationData to set
	 */
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
}
