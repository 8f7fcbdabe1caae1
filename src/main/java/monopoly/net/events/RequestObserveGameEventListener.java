/*
 * Handles a client request to observe a game. It takes the requested game id from the first packet
 * value and has the lobby session's game-info command send that game's information to the
 * requesting connection.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.net.commands.SendGameInfoCommand;

import org.apache.log4j.Logger;

public class RequestObserveGameEventListener extends BaseEventHandler{

	private static Logger log = Logger.getLogger(RequestObserveGameEventListener.class.getName());
	
	private SessionManager sessionManager;
	
	public RequestObserveGameEventListener(){
		
	}
	
	@Override
	public IBytePacketDataEventListener clone(){
		// Clones share the injected session manager, so setSessionManager must have been called on
		// the prototype or handle fails on a null manager.
		RequestObserveGameEventListener _clone = new RequestObserveGameEventListener();
		_clone.sessionManager = this.sessionManager;
		_clone.type = this.type;
		return _clone;
	}
	@Override
	public void handle(BytePacket packet, PlayerConnection from){
		Integer requestedGameId = (Integer)packet.output.get(0);
		
		// -2 is the lobby session
		SendGameInfoCommand sendGameInfoCommand = (SendGameInfoCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(SendGameInfoCommand.class);
		sendGameInfoCommand.execute(requestedGameId, from);
		
	}
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
	
}
