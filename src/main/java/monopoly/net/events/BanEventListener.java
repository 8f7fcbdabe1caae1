/*
 * Bans a user when a ban packet arrives, using a clone of a shared handler that holds a session
 * manager, which must be set before handle runs.
 */
package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import monopoly.net.commands.BanCommand;

public class BanEventListener extends BaseEventHandler{
		
	private SessionManager sessionManager;
	
	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#clone()
	 */
	public IBytePacketDataEventListener clone() {
		BanEventListener bec = new BanEventListener();
		bec.type = this.type;
		// The clone shares the same SessionManager reference instead of creating a new one.
		bec.sessionManager = sessionManager;
		return bec;
	}

	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#handle(core.net.packet.BytePacket, core.net.PlayerConnection)
	 */
	public void handle(BytePacket packet, PlayerConnection from) {
		int userId = (Integer) packet.output.get(0);
		// The second value arrives as seconds and is scaled to milliseconds, so 2.5 becomes
		// 2500.0.
		Double timeAsDouble = ((((Double) packet.output.get(1))*1000));
		// longValue drops any fraction of a millisecond, so 1.0004 seconds gives 1000.
		long timeValue = timeAsDouble.longValue();
		// The BanCommand is taken from the commands manager of the session with id -2.
		BanCommand banCommand = (BanCommand)sessionManager.getSession(-2).getCommandsManager().getCommand(BanCommand.class);
		
		banCommand.execute(userId, timeValue, "Banlandı. (Geçmiş olsun)");
	}
	
	/**
	 * @param sessionManager the sessionManager to set
	 */
	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
