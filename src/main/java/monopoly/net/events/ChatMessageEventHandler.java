/*
 * Relays a chat message to the members of one chat group. Messages from unknown users and from
 * users whose chat ban has not expired are dropped. Otherwise the packet's input is rewritten as
 * sender id, group id and text, and the matching session broadcasts it, but only when the sender
 * belongs to that session. Messages to group -2 are also stored in
 * applicationData.lobbyMessagesLog, which keeps only the newest 50.
 */
package monopoly.net.events;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.game.GameFactory;

import org.apache.log4j.Logger;

public class ChatMessageEventHandler extends BaseEventHandler{
	
	private static Logger log = Logger.getLogger(ChatMessageEventHandler.class.getName());
	
	private GameFactory gameFactory;
	private SessionManager sessionManager;
	private ApplicationData applicationData;
	
	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#clone()
	 */
	public IBytePacketDataEventListener clone() {
		ChatMessageEventHandler command = new ChatMessageEventHandler();
		command.gameFactory = gameFactory;
		command.sessionManager = sessionManager;
		command.applicationData = applicationData;
		command.type = type;
		return command;
	}

	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#handle(core.net.packet.BytePacket, core.net.PlayerConnection)
	 */
	public void handle(BytePacket packet, PlayerConnection from){
		
		int userId = from.connectionId;
	
		if(applicationData.getUserById(userId) == null) return;
		// The ban is in force while chat_ban_time is in the future; once the clock passes it, the
		// user can send messages again.
		long chatBanTime = applicationData.getUserById(userId).chat_ban_time;
		
		if(chatBanTime > System.currentTimeMillis()) return;
	
		int groupId = (Integer)packet.output.get(0);
		String message = (String)packet.output.get(1);
	
		// The incoming packet object is reused for the outgoing message. Replacing input means
		// none of its earlier payload is sent.
		packet.input = new ArrayList<Object>();
		packet.input.add(userId);
		packet.input.add(groupId);
		packet.input.add(message);
		Session session = sessionManager.getSession(groupId);
		// When the group has no session, or the sender is not in it, the message is dropped
		// without any reply.
		if(session != null && session.contains(from.connectionId)){
			session.broadcast(packet, from);
			if(groupId == -2){
				applicationData.lobbyMessagesLog.add(new ChatMessage(userId, groupId, message));
				// Removing index 0 after each add keeps the log at 50 entries. The 51st message
				// pushes out the oldest one.
				if(applicationData.lobbyMessagesLog.size() > 50){
					applicationData.lobbyMessagesLog.remove(0); 
				}
			}
		}
	}

	/**
	 * @param gameFactory the gameFactory to set
	 */
	public void setGameFactory(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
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
