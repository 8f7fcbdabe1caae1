/*
 * Answers a client's presents request by reading a user id from the first packet value and passing
 * it, with the requesting connection, to the presents command registered in the lobby session. The
 * session manager comes in through the setter and must be set before handle runs, because handle
 * dereferences it.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.net.commands.SendPresentsCommand;

import org.apache.log4j.Logger;

public class PresentsRequestEventListener extends BaseEventHandler{

	private static Logger log = Logger.getLogger(PresentsRequestEventListener.class.getName());
	
	private SessionManager sessionManager;
	
	public PresentsRequestEventListener(){
		
	}
	
	@Override
	public IBytePacketDataEventListener clone(){
		// The clone shares the injected session manager and copies the packet type, so every clone
		// reaches the same lobby session.
		PresentsRequestEventListener _clone = new PresentsRequestEventListener();
		_clone.type = this.type;
		_clone.sessionManager = sessionManager;
		return _clone;
	}
	@Override
	public void handle(BytePacket packet, PlayerConnection from){
		int userId = (Integer)packet.output.get(0);
		
		// -2 is the lobby session
		SendPresentsCommand sendPresentsCommand = (SendPresentsCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(SendPresentsCommand.class);
		sendPresentsCommand.sendPresentsList(from, userId);
		
	}
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
