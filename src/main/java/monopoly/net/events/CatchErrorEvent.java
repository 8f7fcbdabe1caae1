/*
 * Stores client-reported errors by turning a packet's error id, class, text and stack trace into
 * an INSERT on the errors table. Clones share one DBManager, which must be set first. The text
 * fields pass through escapeSql before they are put into the SQL string.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

public class CatchErrorEvent extends BaseEventHandler{
	
	private DBManager dbManager;



	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#clone()
	 */
	public IBytePacketDataEventListener clone() {
		CatchErrorEvent command = new CatchErrorEvent();
		command.dbManager = dbManager;
		command.type = type;
		return command;
	}

	/* (non-Javadoc)
	 * @see core.net.events.IBytePacketDataEventListener#handle(core.net.packet.BytePacket, core.net.PlayerConnection)
	 */
	public void handle(BytePacket packet, PlayerConnection from) {
		int errorId = (Integer) packet.output.get(0);
		String errorClass = escapeSql((String) packet.output.get(1));
		String errorText = escapeSql((String) packet.output.get(2));
		String stuckTrace = escapeSql((String) packet.output.get(3));
		String userId = String.valueOf(from.connectionId);
		// A connection id of zero or less gives no user id, so the client's address is recorded
		// instead.
		if(from.connectionId <= 0){
			userId = from.getAddress();
		}
		
		// Every value, the integer errorId included, is placed inside single quotes; a null text
		// field becomes the quoted text null.
		String sql = 
				"INSERT INTO `errors` (`errorId`, `errorClass`, `errorText`, `stuckTrace`, `userId`) "+
				"VALUES ('"+errorId+"', '"+errorClass+"', '"+errorText+"', '"+stuckTrace+"', '"+userId+"');";
		
		dbManager.insert(sql);
				
	
	}

	// escapes client text for use inside a quoted SQL literal; null stays null
	private static String escapeSql(String value){
		if(value == null) return null;
		// Backslashes are doubled and single quotes become two quotes, so a\b becomes a\\b and
		// O'Neil becomes O''Neil.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * @param dbManager the dbManager to set
	 */
	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
}
